/*
 * Covers the favourites flow. Marking a searched product as a favourite updates the database and
 * the star's label, and the favourites screen lists it and enables adding only after a row is
 * checked. The cart is refused while logged out, and after login adding all opens the shop cart in
 * a view intent. A second test checks the empty state.
 */
package com.ixrorex.ixrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.ixrorex.ixrorex.model.Prodotti;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.view.PreferitiActivity;
import com.ixrorex.ixrorex.view.ProductsActivity;
import com.ixrorex.ixrorex.view.RVAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTestSupport {

    @Test
    public void favouriteIsListedSelectedAndSentToTheCart() throws Exception {
        // Syncs first, so the server's products are in the database for the search.
        syncedHome();
        ProductsActivity list = search("caldaia");
        RVAdapter.MyViewHolder row = row(list, 0);
        Button star = (Button) row.itemView.findViewById(R.id.preferiti);
        assertEquals(string(R.string.aggiungi_preferiti), star.getText().toString());
        star.performClick();
        // The product with remote id 1 is the first result for this search.
        assertTrue(((Prodotti) Controller.wrapper.getElementByIDRemoto(new Prodotti(), 1)).wishlist);
        // Binds row 0 again so the label is read from the updated data.
        assertEquals(string(R.string.rimuovi_preferiti), ((Button) row(list, 0).itemView.findViewById(R.id.preferiti)).getText().toString());

        PreferitiActivity favourites = Robolectric.buildActivity(PreferitiActivity.class).setup().get();
        assertEquals(1, count(favourites));
        assertFalse(visible(favourites.findViewById(R.id.label_no_preferiti)));
        Button addSelected = (Button) favourites.findViewById(R.id.button_aggiungi_selezionati);
        // No row is checked yet, so the add-selected button stays disabled.
        assertFalse(addSelected.isEnabled());
        row(favourites, 0).itemView.findViewById(R.id.button_check).performClick();
        // Checking one row is enough to enable it.
        assertTrue(addSelected.isEnabled());

        // not logged in: the shop refuses the cart
        addSelected.performClick();
        // The shop's reply, 'ko', is appended to the failure message.
        assertEquals(string(R.string.carello_fallito) + " ko", waitForDialog());
        pressOk();

        login("mario.rossi", "prova123");
        PreferitiActivity logged = Robolectric.buildActivity(PreferitiActivity.class).setup().get();
        logged.findViewById(R.id.button_aggiungi_tutti).performClick();
        // Adding to the cart goes through the server first, so the test waits until the view
        // intent is queued.
        idleUntil(() -> shadowOf(logged).peekNextStartedActivity() != null);
        Intent cart = nextStarted(logged);
        assertEquals(Intent.ACTION_VIEW, cart.getAction());
        // The cart URL carries the user name, the MD5 of the password and two 40-character hex
        // values from the server.
        assertTrue(cart.getDataString(), cart.getDataString().matches(
                SERVER.address() + "/syncapp/opencart/cart/\\d+/checkcart/[0-9a-f]{40}/username/mario.rossi/password/"
                        + Controller.md5("prova123") + "/check/[0-9a-f]{40}"));
    }

    @Test
    public void noFavouritesShowsLabelAndDisablesCart() {
        PreferitiActivity favourites = Robolectric.buildActivity(PreferitiActivity.class).setup().get();
        // With nothing marked, the empty label shows and the list is hidden.
        assertTrue(visible(favourites.findViewById(R.id.label_no_preferiti)));
        assertFalse(visible(favourites.findViewById(R.id.products_list_smartphone)));
        // With no favourites, the add-all button is disabled.
        assertFalse(favourites.findViewById(R.id.button_aggiungi_tutti).isEnabled());
    }
}
