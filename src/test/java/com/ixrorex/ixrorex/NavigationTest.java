/*
 * Drives the app's navigation under Robolectric: the home menu, the back button on the account
 * screen, the exit confirmation and the producers grid. Each step is checked by the intent the
 * activity starts next, taken through nextStarted. The first three tests need only checkedHome or
 * a loaded config. The producers test first runs syncedHome, because the producer names, their
 * order and the product code it expects all come from the synced catalogue.
 */
package com.ixrorex.ixrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrorex.ixrorex.paginae.ActivityCategorie;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.view.AccountActivity;
import com.ixrorex.ixrorex.view.MainActivity;
import com.ixrorex.ixrorex.view.PreferitiActivity;
import com.ixrorex.ixrorex.view.ProductsActivity;
import com.ixrorex.ixrorex.view.ProduttoriActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {

    @Test
    public void menuOpensEverySection() {
        MainActivity home = checkedHome();
        // The two arrays are parallel: the menu item at index i must start the screen at index i,
        // so adding a section means adding to both at the same index.
        int[] items = {R.id.menu_produttori, R.id.menu_preferiti, R.id.menu_pubblicazioni, R.id.menu_account};
        Class<?>[] screens = {ProduttoriActivity.class, PreferitiActivity.class, ActivityCategorie.class, AccountActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            // Each click is checked against the next started intent before the following click, so
            // a menu item that starts nothing or the wrong screen fails at its own index.
            assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
        }
    }

    @Test
    public void backButtonGoesHome() {
        // Reads the config through Controller before the account screen is built on its own,
        // without home having run first.
        Controller.getConfig(RuntimeEnvironment.getApplication());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.back).performClick();
        Intent home = nextStarted(account);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Besides starting home, the back button must set FLAG_ACTIVITY_CLEAR_TASK and finish the
        // account screen, so the account screen is not left on the back stack.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(account.isFinishing());
    }

    @Test
    public void exitAsksForConfirmation() {
        MainActivity home = checkedHome();
        // First back press: the dialog must show the close_app text, and cancel must dismiss it
        // without finishing home.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.close_app), dialogText());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        // Second back press, confirmed with OK: the app starts an intent in CATEGORY_HOME and
        // finishes, which is how leaving to the launcher is asserted.
        home.onBackPressed();
        pressOk();
        assertEquals(Intent.CATEGORY_HOME, nextStarted(home).getCategories().iterator().next());
        assertTrue(home.isFinishing());
    }

    @Test
    public void producersSponsorsFirstAndOpenTheirProducts() throws Exception {
        syncedHome();
        ProduttoriActivity producers = Robolectric.buildActivity(ProduttoriActivity.class).setup().get();
        GridView grid = (GridView) producers.findViewById(R.id.products_grid_view);
        // Two producers, with TERMOTECNICA expected at position 0 ahead of ACQUA PURA; this is the
        // sponsor ordering the test name refers to.
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("TERMOTECNICA", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("ACQUA PURA", ((TextView) second.findViewById(R.id.name)).getText().toString());

        // Clicking position 1 opens ACQUA PURA's products. Its catalogue id 2 travels as the long
        // extra ID_CATALOGHI, and that same intent builds the ProductsActivity checked next.
        grid.performItemClick(second, 1, 1);
        Intent products = nextStarted(producers);
        assertEquals(2L, products.getLongExtra("ID_CATALOGHI", 0));
        ProductsActivity list = Robolectric.buildActivity(ProductsActivity.class, products).setup().get();
        assertEquals(1, count(list));
        // Product codes are shown with one space on each side, so the expected text keeps them. A
        // null dialogText means the list opened without any dialog, such as the no-products one.
        assertEquals(" PRD-004 ", ((TextView) row(list, 0).itemView.findViewById(R.id.product_code)).getText().toString());
        assertNull(dialogText());
    }
}
