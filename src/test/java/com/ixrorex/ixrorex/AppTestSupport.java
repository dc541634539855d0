package com.ixrorex.ixrorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixrorex.ixrorex.sync.Check;
import com.ixrorex.ixrorex.sync.ConnectionLoader;
import com.ixrorex.ixrorex.sync.Controller;
import com.squareup.picasso.PicassoProvider;

import catalogueserver.CatalogueServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Starts the catalogue server stand-in once and points the app at it before any app class reads
 * the address; does the host's part for each test (Picasso's provider, idling the main looper).
 */
public abstract class AppTestSupport {

    public static final CatalogueServer SERVER;

    static {
        try {
            SERVER = new CatalogueServer(0, new File("stubs/catalogue"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("ixrorex.server", SERVER.address());
    }

    @Before
    public void resetHost() {
        Check.task = null;
        ConnectionLoader.task = null;
        Controller.inDownload.clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Text of the app's message dialog shown last, or null when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static String waitForDialog() throws Exception {
        idleUntil(() -> dialogText() != null);
        return dialogText();
    }

    /** Presses OK on the message dialog showing now. */
    public static void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Opens the home screen as a push does (check=true), which runs the sync against the server
     * and the first-page download, and returns once the welcome screen has been asked for.
     */
    public static ActivityController<com.ixrorex.ixrorex.view.MainActivity> syncedHome() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.ixrorex.ixrorex.view.MainActivity.class);
        intent.putExtra("check", true);
        final ActivityController<com.ixrorex.ixrorex.view.MainActivity> home =
                Robolectric.buildActivity(com.ixrorex.ixrorex.view.MainActivity.class, intent).setup();
        idleUntil(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        return home;
    }

    public static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
