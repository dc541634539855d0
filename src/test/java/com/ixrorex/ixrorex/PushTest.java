/*
 * Tests the Firebase message service. Each message posts one notification whose content intent
 * depends on whether its publication id is already in the local data. A known id opens
 * ActivityPubblicazioni on that publication's category. An unknown id opens MainActivity with
 * check set, and that activity syncs and then starts the category itself. The last test checks
 * that starting home stores the Firebase token in the config.
 */
package com.ixrorex.ixrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrorex.ixrorex.paginae.ActivityCategorie;
import com.ixrorex.ixrorex.paginae.ActivityPubblicazioni;
import com.ixrorex.ixrorex.push.MyFirebaseMessagingService;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.view.BeginActivity;
import com.ixrorex.ixrorex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    /**
     * Sends a message with the given fields through a freshly set up service and returns the
     * single notification posted. Because the size must be exactly one even on a second call, a
     * later message has to replace the earlier notification, not add another.
     */
    private static Notification receive(String message, String idPubblicazione) {
        Map<String, String> data = new HashMap<>();
        // A null message leaves the key out, and the notification text then falls back to Novità,
        // as the unknown-publication test expects.
        if (message != null) {
            data.put("message", message);
        }
        data.put("id_pubblicazioni", idPubblicazione);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("catalogo", data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void messageForKnownPublicationOpensItsCategory() throws Exception {
        syncedHome();
        // In the synced data publication 3 belongs to category 2, so the intent carries categoria
        // 2.
        Notification notification = receive("Nuove schede tecniche", "3");
        assertEquals("Nuove schede tecniche", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityPubblicazioni.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("categoria", -1));

        // a later message, while the first is untapped, opens its own publication's category
        open = shadowOf(receive(null, "1").contentIntent).getSavedIntent();
        // Publication 1 is in category 1, so the replacing notification must carry the new
        // category and not the first one's.
        assertEquals(1, open.getIntExtra("categoria", -1));
    }

    @Test
    public void messageForUnknownPublicationSyncsHomeThenOpensCategory() throws Exception {
        // Only the config is loaded, with no sync, so publication 3 is unknown at this point.
        Controller.getConfig(RuntimeEnvironment.getApplication());
        Notification notification = receive(null, "3");
        assertEquals("Novità", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("check", false));

        final MainActivity home = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Home syncs in the background; the wait ends once any activity has been started.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent category = nextStarted(home); // started last, after the welcome screen
        assertEquals(ActivityPubblicazioni.class.getName(), category.getComponent().getClassName());
        assertEquals(2, category.getIntExtra("categoria", -1));
        // The welcome screen, BeginActivity, is the second intent taken from the queue.
        assertEquals(BeginActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // in a process that never showed the categories screen, a publication downloads from there
        for (String name : new String[] {"grid", "activity"}) {
            Field field = ActivityCategorie.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ActivityPubblicazioni publications = Robolectric.buildActivity(ActivityPubblicazioni.class, category).setup().get();
        GridView grid = (GridView) publications.findViewById(R.id.griglia);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        idleUntil(() -> Controller.inDownload.isEmpty());
        assertFalse(Controller.isPubblicazioneNew(3));
    }

    @Test
    public void homeStartStoresThePushToken() throws Exception {
        checkedHome();
        // The test waits until the config's device_token equals whatever FirebaseInstanceId
        // returns in the test environment.
        final String token = FirebaseInstanceId.getInstance().getToken();
        idleUntil(() -> token.equals(Controller.getConfig(RuntimeEnvironment.getApplication()).device_token));
    }
}
