/*
 * Base class for the Robolectric tests. A static initializer starts the catalogue server once per
 * JVM and publishes its address in the ixrorex.server system property before any app class can
 * read it. Before each test, resetHost clears the static state the app keeps between runs and
 * registers Picasso's provider. The helpers then drive screens: idleUntil pumps the main looper,
 * the dialog and text readers inspect what is shown, and syncedHome, checkedHome, login and search
 * build activities in known states.
 */
package com.ixrorex.ixrorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.sync.Check;
import com.ixrorex.ixrorex.sync.ConnectionLoader;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.view.AccountActivity;
import com.ixrorex.ixrorex.view.MainActivity;
import com.ixrorex.ixrorex.view.ProductsActivity;
import com.ixrorex.ixrorex.view.RVAdapter;
import com.squareup.picasso.PicassoProvider;

import catalogueserver.CatalogueServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Starts the catalogue server stand-in once and points the app at it before any app class reads
 * the address; does the host's part for each test (Picasso's provider, idling the main looper).
 */
public abstract class AppTestSupport {

    /**
     * restartServer replaces this instance, so tests should read the field each time rather than
     * keep a copy.
     */
    public static CatalogueServer SERVER;

    static {
        try {
            // Started with port 0 and the stubs/catalogue folder, which is resolved against the
            // working directory of the test run.
            SERVER = new CatalogueServer(0, new File("stubs/catalogue"));
        } catch (Exception e) {
            // If the server cannot start, class loading fails, so every test in a subclass errors
            // at once.
            throw new IllegalStateException(e);
        }
        // Set in the static block so the property is in place before the first app class that
        // reads the address is used.
        System.setProperty("ixrorex.server", SERVER.address());
    }

    /** Starts the server again at the same address after a test stopped it. */
    public static void restartServer() throws Exception {
        SERVER = new CatalogueServer(Integer.parseInt(SERVER.address().replaceAll("\\D", "")), new File("stubs/catalogue"));
    }

    @Before
    public void resetHost() {
        // Static fields outlive a test in the same JVM; clearing them keeps one test's running
        // task or pending downloads from affecting the next test.
        Check.task = null;
        ConnectionLoader.task = null;
        Controller.inDownload.clear();
        // Picasso takes its context from this provider, so it is registered before any screen
        // loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Idles the main looper, moving the clock on so that delayed messages (Picasso's batches)
     * run too, until the condition holds; fails after 20 seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline, separate from the looper's simulated clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass advances simulated time by 20 ms and runs the messages due within that
            // window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // The real sleep gives background threads, such as the server and async tasks, time to
            // post their results.
            Thread.sleep(20);
        }
    }

    /** Text of the app's message dialog shown last, or null when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so after pressOk this returns null until a new dialog
        // appears.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(R.id.message);
        // A dialog without R.id.message, that is, not the app's message layout, gives null.
        return message == null ? null : message.getText().toString();
    }

    /** Text of the TextView with this id inside the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String waitForDialog() throws Exception {
        // Returns as soon as any message dialog is showing, so a dialog still open from before
        // satisfies it at once.
        idleUntil(() -> dialogText() != null);
        return dialogText();
    }

    /** Presses OK on the message dialog showing now. */
    public static void pressOk() {
        // Clicks the latest dialog Robolectric recorded, so a dialog must have been shown first.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // Idling runs whatever the click posted, such as the dismissal and any follow-up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted(Activity activity) {
        // Removes the intent from the queue, so a second call returns the next queued intent or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Opens the home screen as a push does (check=true), which runs the sync against the server
     * and the first-page download, and returns once the welcome screen has been asked for.
     */
    public static ActivityController<MainActivity> syncedHome() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("check", true);
        final ActivityController<MainActivity> home =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Waits with a peek, so the intent stays queued until the next line takes it.
        idleUntil(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        // Taken off the queue so that callers' later nextStarted calls see only the screens they
        // start themselves.
        nextStarted(home.get()); // the welcome screen
        return home;
    }

    /** Opens the home screen with the update check just done, so that it starts no new one. */
    public static MainActivity checkedHome() {
        Config config = Controller.getConfig(RuntimeEnvironment.getApplication());
        // The current time, in the format last_check is stored in, so the home screen treats the
        // last check as recent.
        config.last_check = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Controller.save(config);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Logs in through the account screen and waits for its answer; the screen is returned. */
    public static AccountActivity login(String username, String password) throws Exception {
        // Loads Config through the application before the screen is built.
        Controller.getConfig(RuntimeEnvironment.getApplication());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((EditText) account.findViewById(R.id.input_username)).setText(username);
        ((EditText) account.findViewById(R.id.input_password)).setText(password);
        account.findViewById(R.id.button_login).performClick();
        // The login answer comes back from the server in the background, so the dialog appears
        // only later.
        waitForDialog();
        return account;
    }

    /** A product row of the list's adapter, bound as the RecyclerView binds it. */
    public static RVAdapter.MyViewHolder row(ProductsActivity list, int position) {
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.products_list_smartphone);
        RVAdapter adapter = (RVAdapter) recycler.getAdapter();
        // Creates and binds the holder directly with view type 0 instead of through layout, so
        // even an off-screen row can be read.
        RVAdapter.MyViewHolder holder = adapter.onCreateViewHolder(recycler, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    public static ProductsActivity search(String keywords) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class);
        // The keywords extra makes ProductsActivity list the search results for that text.
        intent.putExtra("keywords", keywords);
        return Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
    }

    public static int count(ProductsActivity list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list.findViewById(R.id.products_list_smartphone)).getAdapter();
        // A list with no adapter counts as zero rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
