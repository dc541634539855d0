/*
 * Turns each incoming FCM message into one system notification whose tap target depends on the
 * message data. The text comes from the message key. An id_pubblicazioni key selects the
 * destination: the publication list of its category when the publication is stored locally with a
 * category, and otherwise the main screen, asked to check that id. Messages without usable data
 * open the main screen in a fresh task.
 */
package com.ixrorex.ixrorex.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.paginae.Pubblicazioni;
import com.ixrorex.ixrorex.paginae.ActivityPubblicazioni;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.view.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * DO_CHECK and ID_ELEMENTO are intent extra keys read by the opened activity. ID_ELEMENTO is
     * also the data key read from the incoming message.
     */
    public static final String DO_CHECK = "check";
    private static final String MESSAGE = "message";
    public static final String ID_ELEMENTO = "id_pubblicazioni";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("From: " + remoteMessage.getFrom());

        System.out.println("Notifica per intero 2 : " + remoteMessage.getData());

        // Every message produces a notification, whether or not it carries data.
        sendNotification(remoteMessage);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {

        Intent intent = null;
        Map<String, String> data = remoteMessage.getData();
        String message = null;
        if(data!=null) {
            if(data.containsKey(MESSAGE)) {
                message = data.get(MESSAGE);
                System.out.println("message: " + message);
            }
            if(data.containsKey(ID_ELEMENTO)) {

                // A value that is not a decimal integer makes parseInt throw
                // NumberFormatException, which this method does not catch.
                Integer idElemento = Integer.parseInt(data.get(ID_ELEMENTO));
                Pubblicazioni el = Controller.getPubblicazione(idElemento);
                System.out.println("pubblicazione " + idElemento + " " + el + " " + (el!=null?el.id_categorie:null));
                // An unknown publication, or one without a category, cannot be routed to a list.
                // The main screen is therefore started in a new, cleared task with the id to
                // check.
                if(el == null || el.id_categorie == null) {
                    intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra(DO_CHECK, true);
                    intent.putExtra(ID_ELEMENTO, idElemento);
                } else {
                    intent = new Intent(this, ActivityPubblicazioni.class);
                    intent.putExtra(Controller.PASSING_CATEGORIA_CID, el.id_categorie);
                }
            }
        }

        // Reached when the data is null or has no publication id.
        if(intent==null) {
            intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by all notifications. FLAG_UPDATE_CURRENT therefore replaces
        // the extras of a still-pending intent with those of the latest message, and FLAG_ONE_SHOT
        // lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(message!=null?message:"Novità")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed notification id means each new message replaces the previous notification
        // instead of adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
