/*
 * Drives the app's activities under Robolectric against the local catalogue server held in SERVER.
 * It checks a full first sync, a server error message, an unreachable server, a check that finds
 * nothing new, and the welcome screen's two buttons. Outcomes are read from the message views of
 * shown dialogs, from started activities, and from the rows and images the sync stored. Tests that
 * stop the server restart it in a finally block, so a failing assertion still leaves it running
 * for the tests that follow.
 */
package com.ixrorex.ixrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.ixrorex.model.Banner;
import com.ixrorex.ixrorex.model.Cataloghi;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.Keywords;
import com.ixrorex.ixrorex.model.Prodotti;
import com.ixrorex.ixrorex.model.Sottogruppi;
import com.ixrorex.ixrorex.model.paginae.Pagine;
import com.ixrorex.ixrorex.paginae.Util_immagini;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.sync.Sync;
import com.ixrorex.ixrorex.view.AccountActivity;
import com.ixrorex.ixrorex.view.BeginActivity;
import com.ixrorex.ixrorex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestSupport {

    /**
     * Gathers, in order, the text of every dialog Robolectric has recorded as shown. Dialogs
     * without a message view are skipped rather than counted.
     */
    private static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.message);
            if (message != null) {
                messages.add(message.getText().toString());
            }
        }
        return messages;
    }

    @Test
    public void firstLaunchChecksSyncsRowsAndImagesThenOpensWelcome() throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until MainActivity has started another activity. The assertions below expect the
        // sync to be over by then, with its completion message already shown.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertTrue(shownMessages().contains(string(R.string.sincronizzazione_terminata)));
        assertEquals(BeginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // inserted, updated and deleted rows of several tables
        Prodotti radiatore = (Prodotti) Controller.wrapper.getElementByIDRemoto(new Prodotti(), 2);
        assertEquals("Radiatore in alluminio 600 mm, 8 elementi", radiatore.getDescrizione());
        // Remote id 3 must be gone from Prodotti while id 4 exists. Cataloghi id 3 must also be
        // gone, leaving two catalogues.
        assertNull(Controller.wrapper.getElementByIDRemoto(new Prodotti(), 3));
        assertNotNull(Controller.wrapper.getElementByIDRemoto(new Prodotti(), 4));
        assertNull(Controller.wrapper.getElementByIDRemoto(new Cataloghi(), 3));
        assertEquals(2, Controller.wrapper.getNum(new Cataloghi()));
        // The server writes its own address in place of {server} in each row it sends, so the
        // stored banner link starts with SERVER.address().
        assertEquals(SERVER.address() + "promo/radiatori-2026",
                ((Banner) Controller.wrapper.getElementByIDRemoto(new Banner(), 2)).getLink());
        assertEquals(2, Controller.wrapper.getNum(new Keywords()));
        assertEquals(1, Controller.wrapper.getNum(new Sottogruppi()));
        assertEquals(6, Controller.wrapper.getNum(new Pagine()));
        Config config = Controller.getConfig(home);
        // SimpleDateFormat.parse throws ParseException on any other shape, so these two lines
        // assert that both dates were stored as yyyy-MM-dd HH:mm:ss.
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(config.last_sync);
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(config.last_check);
        // first pages only
        assertTrue(Util_immagini.checkifImageExists("p1_1.png"));
        assertTrue(Util_immagini.checkifImageExists("p3_1.png"));
        assertFalse(Util_immagini.checkifImageExists("p1_2.png"));
        final GridView banners = (GridView) home.findViewById(R.id.banner_list);
        assertEquals(2, banners.getAdapter().getCount());
        // Image loading is asynchronous, so the test waits for the first cell's image to become a
        // PicassoDrawable instead of asserting at once.
        idleUntil(() -> banners.getChildCount() > 0 && ((ImageView) banners.getChildAt(0).findViewById(R.id.banner_image))
                .getDrawable().getClass().getSimpleName().equals("PicassoDrawable")); // loaded from the server
    }

    @Test
    public void serverMessageIsShownAndNothingIsStored() throws Exception {
        // The server's date format cannot parse a last_sync of ieri, so the server answers the
        // sync with its error text instead of rows.
        Config config = Controller.getConfig(RuntimeEnvironment.getApplication());
        config.last_sync = "ieri";
        Controller.save(config);
        syncedHome();
        // The dialog shows the server's message without its leading asterisks. The failed sync
        // changes neither the stored date nor the empty Prodotti table.
        assertTrue(shownMessages().contains("Data di sincronizzazione non valida: ieri"));
        assertEquals("ieri", Controller.getConfig(RuntimeEnvironment.getApplication()).last_sync);
        assertEquals(0, Controller.wrapper.getNum(new Prodotti()));
    }

    @Test
    public void syncWithoutServerReportsErrorAndKeepsTheDate() throws Exception {
        MainActivity home = syncedHome().get();
        String lastSync = Controller.getConfig(home).last_sync;
        // Clears the dialogs left by the first sync, so the first message seen afterwards belongs
        // to this sync.
        ShadowDialog.reset();
        SERVER.stop();
        try {
            new Sync(home, true);
            // With the server stopped, the first message must be the generic sync error. last_sync
            // must keep the date of the earlier successful sync.
            idleUntil(() -> !shownMessages().isEmpty());
            assertEquals(string(R.string.sync_error), shownMessages().get(0));
            assertEquals(lastSync, Controller.getConfig(home).last_sync);
        } finally {
            restartServer();
        }
    }

    @Test
    public void checkWithNothingNewSaysNoUpdate() throws Exception {
        // With the home screen synced first, the check finds no catalogue row newer than the
        // stored date, so the server answers updateno and the account screen shows no_update.
        syncedHome();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.button_sincronizza).performClick();
        assertEquals(string(R.string.no_update), waitForDialog());
    }

    @Test
    public void checkWithoutServerReportsServerProblem() throws Exception {
        Controller.getConfig(RuntimeEnvironment.getApplication());
        SERVER.stop();
        try {
            AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
            account.findViewById(R.id.button_sincronizza).performClick();
            // A refused connection during the check must show server_problem rather than
            // no_update.
            assertEquals(string(R.string.server_problem), waitForDialog());
        } finally {
            restartServer();
        }
    }

    @Test
    public void welcomeScreenContinuesOnceOrOpensLogin() throws Exception {
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        // Continue closes the welcome screen. Calling showSchermataIniziale again afterwards
        // starts nothing, so the screen is shown only once.
        begin.findViewById(R.id.button_continua).performClick();
        assertTrue(begin.isFinishing());
        Controller.showSchermataIniziale(begin);
        assertNull(nextStarted(begin));

        BeginActivity again = Robolectric.buildActivity(BeginActivity.class).setup().get();
        // A fresh welcome screen still offers login, and its button opens AccountActivity.
        again.findViewById(R.id.button_accedi).performClick();
        assertEquals(AccountActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }
}
