/*
 * Robolectric tests of the account screen against the test catalogue server. They check that a
 * successful login stores the user in Config and reveals the list-price switch, that logout clears
 * both, that wrong or blank credentials are refused, and that the register button and last-sync
 * label behave as expected. Each test drives the real activity through AppTestSupport helpers and
 * reads state back with Controller.getConfig.
 */
package com.ixrorex.ixrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.view.AccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    private static String text(AccountActivity account, int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    @Test
    public void loginShowsUserAndListPriceSwitchThenLogoutClearsThem() throws Exception {
        // The server answers this user with id 7, type installatore and the full name shown in the
        // welcome text.
        AccountActivity account = login("mario.rossi", "prova123");

        assertEquals("Benvenuto Mario Rossi, accesso effettuato.", dialogText());
        assertEquals("Mario Rossi", text(account, R.id.label_login));
        // Once logged in, the username field is hidden.
        assertFalse(visible(account.findViewById(R.id.input_username)));
        assertTrue(visible(account.findViewById(R.id.show_list_price_container)));
        Config config = Controller.getConfig(account);
        assertEquals("installatore", config.user_tipo);
        assertEquals(7, (int) config.user_id);
        // Config keeps the MD5 of the password, not the plain text.
        assertEquals(Controller.md5("prova123"), config.user_password);

        ((Switch) account.findViewById(R.id.show_list_price)).setChecked(true);
        // Toggling the switch writes to Config straight away, and 1 means list prices are shown.
        assertEquals(1, (int) Controller.getConfig(account).visualizza_prezzo_listino);

        // Closes the welcome dialog first, so the next dialog read is the one that logout opens.
        pressOk();
        // While logged in, this button acts as logout.
        account.findViewById(R.id.button_registrati).performClick();
        assertEquals(string(R.string.logout_riuscito_message), dialogText());
        assertEquals(string(R.string.login), text(account, R.id.label_login));
        assertFalse(visible(account.findViewById(R.id.show_list_price_container)));
        // Logout also switches the list-price setting back to 0.
        assertEquals(0, (int) Controller.getConfig(account).visualizza_prezzo_listino);
        // Logged out means user_id is no longer positive.
        assertFalse(Controller.getConfig(account).user_id > 0);
        assertNull(Controller.getConfig(account).user_tipo); // stored as a database null
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        // A known user with the wrong password is refused, and no user is stored.
        AccountActivity account = login("mario.rossi", "sbagliata");
        assertEquals(string(R.string.login_non_riuscito), dialogText());
        assertFalse(Controller.getConfig(account).user_id > 0);

        pressOk();
        ((EditText) account.findViewById(R.id.input_username)).setText("");
        ((EditText) account.findViewById(R.id.input_password)).setText(" ");
        // An empty username with a password of only a space counts as missing input and shows the
        // prompt to fill both fields.
        account.findViewById(R.id.button_login).performClick();
        assertEquals(string(R.string.login_inserisci), dialogText());
    }

    @Test
    public void registerLinkAndLastSyncLabel() throws Exception {
        // Loads Config through the application before the screen is built, as login() also does.
        Controller.getConfig(org.robolectric.RuntimeEnvironment.getApplication());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals(string(R.string.no_sincronizzazione), text(account, R.id.label_aggiornamento));
        account.findViewById(R.id.button_registrati).performClick();
        Intent site = nextStarted(account);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // With no user logged in, the same button opens the site's registration anchor in a view
        // intent.
        assertTrue(site.getDataString().endsWith("#registrati"));

        // A full sync records the update date that the second screen shows as dd/MM/yyyy.
        syncedHome();
        AccountActivity synced = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The expected date is today's, because the sync has just run.
        assertEquals(string(R.string.aggiornamento) + ": " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                text(synced, R.id.label_aggiornamento));
    }
}
