package com.ixrorex.ixrorex.push;

import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.sync.Controller;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Keeps the FCM registration token in the local Config.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated. This is also called when the InstanceID token
     * is initially generated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        System.out.println("Refreshed token: " + refreshedToken);

        // A null token is not stored; a later refresh has to supply it.
        if(refreshedToken!=null)
            sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token in the local configuration when it differs from the saved one.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token) {

        Config config = Controller.getConfig(this);

        // Without a stored Config the token is not kept anywhere.
        if(config!=null) {

            String currentToken = config.device_token;
            System.out.println("currentToken: " + currentToken);

            // Saves only when the token differs from the stored one, so an unchanged token causes
            // no write.
            if(currentToken == null || !currentToken.equals(token)) {
                config.device_token = token;
                Controller.save(config);
            }

        }

        // Reloaded only to log what was actually saved.
        config = Controller.getConfig(this);

        if(config!=null) {
            System.out.println("device token saved: " + config.device_token);
        }

    }
}
