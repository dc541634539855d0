/*
 * Checks how one product row in ProductsActivity shows price, VAT, promotion, group extras, link
 * button and description for different kinds of user. Before each test the synced catalogue is
 * loaded. The user helper rewrites the saved Config, and product then searches the code again so
 * the row is bound under the new settings. Prices are expected in Italian format, with a dot for
 * thousands and a comma for decimals.
 */
package com.ixrorex.ixrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.view.FormActivity;
import com.ixrorex.ixrorex.view.ProductsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ProductRowTest extends AppTestSupport {

    @Before
    public void catalogue() throws Exception {
        syncedHome();
    }

    /**
     * Changes only the user type, the list-price switch and the VAT value in the stored config,
     * then saves it. Every assertion searches again after the call, so each row checked is built
     * after the change it tests.
     */
    private static void user(String tipo, int listino, String iva) {
        Config config = Controller.getConfig(RuntimeEnvironment.getApplication());
        config.user_tipo = tipo;
        config.visualizza_prezzo_listino = listino;
        config.iva = iva;
        Controller.save(config);
    }

    /**
     * Returns the view of the first result for a code search. Each code used matches one product,
     * so position 0 is that product.
     */
    private static View product(String code) {
        return row(search(code), 0).itemView;
    }

    @Test
    public void priceFollowsUserTypeListPriceSwitchAndVat() {
        // With the user left by the sync, PRD-001 shows 1.200,50 and neither the second price nor
        // the VAT label.
        View row = product("PRD-001");
        assertEquals("€ 1.200,50", text(row, R.id.product_price));
        assertFalse(visible(row.findViewById(R.id.product_price2)));
        assertFalse(visible(row.findViewById(R.id.iva_label)));

        user("professionista", 0, null);
        assertEquals("€ 1.100,00", text(product("PRD-001"), R.id.product_price));

        // For installatore the price drops to 950,00 and the VAT label appears.
        user("installatore", 0, null);
        row = product("PRD-001");
        assertEquals("€ 950,00", text(row, R.id.product_price));
        assertTrue(visible(row.findViewById(R.id.iva_label)));

        // With visualizza_prezzo_listino at 1, the list price 1.500,00 is shown together with a
        // VAT-inclusive second price, and the VAT label hides. With iva null the expected 1.830,00
        // is 1,500 × 1.22. With iva "10" below, it is 1,500 × 1.10 = 1.650,00.
        user("installatore", 1, null);
        row = product("PRD-001");
        assertEquals("€ 1.500,00", text(row, R.id.product_price));
        assertEquals("€ 1.830,00 i.i.", text(row, R.id.product_price2));
        assertFalse(visible(row.findViewById(R.id.iva_label)));

        user("agente", 1, "10");
        assertEquals("€ 1.650,00 i.i.", text(product("PRD-001"), R.id.product_price2));
    }

    @Test
    public void informationMarkerAndNonNumericPrices() {
        // PRD-002 shows the text Chiedi Informazioni in place of a price, and its unit of measure
        // is INVISIBLE, so it keeps its space in the layout. PRD-004's non-numeric price A
        // richiesta is shown as it is.
        View row = product("PRD-002");
        assertEquals("Chiedi Informazioni", text(row, R.id.product_price));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.product_um).getVisibility());
        assertEquals("A richiesta", text(product("PRD-004"), R.id.product_price));
    }

    @Test
    public void promotionsForAgentsAndInstallersOnly() {
        // With the default user only PRD-001 shows a promotion. Switching to installatore makes
        // PRD-002 show its own EMPORIO promotion as well.
        View caldaia = product("PRD-001");
        assertTrue(visible(caldaia.findViewById(R.id.product_promo_container)));
        assertEquals("FUORI TUTTO", text(caldaia, R.id.product_promo));
        assertFalse(visible(product("PRD-002").findViewById(R.id.product_promo_container)));

        user("installatore", 0, null);
        View radiatore = product("PRD-002");
        assertTrue(visible(radiatore.findViewById(R.id.product_promo_container)));
        assertEquals("EMPORIO", text(radiatore, R.id.product_promo));
    }

    @Test
    public void groupAndSubgroupExtras() {
        // PRD-001 has a group label and its first two extras filled, so layout_extra3 stays
        // hidden. PRD-002 has neither, so both its group label and its first extra are hidden.
        View row = product("PRD-001");
        assertTrue(visible(row.findViewById(R.id.label_gruppo)));
        assertEquals("Riscaldamento Caldaie", text(row, R.id.label_gruppo));
        assertTrue(visible(row.findViewById(R.id.layout_extra1)));
        assertEquals("Potenza", text(row, R.id.label_etichetta_extra1));
        assertEquals("24 kW", text(row, R.id.label_valore_extra1));
        assertTrue(visible(row.findViewById(R.id.layout_extra2)));
        assertFalse(visible(row.findViewById(R.id.layout_extra3)));

        View plain = product("PRD-002");
        assertFalse(visible(plain.findViewById(R.id.label_gruppo)));
        assertFalse(visible(plain.findViewById(R.id.layout_extra1)));
    }

    @Test
    public void seeSiteOpensBrowserAndRequestOpensForm() {
        // PRD-001 gets the see-site button. It opens a browser on the server address plus
        // prodotti/ and the code, and logs a VEDI SITO line under the Tracker tag.
        ProductsActivity list = search("PRD-001");
        View row = row(list, 0).itemView;
        assertEquals(string(R.string.product_button_see_site), text(row, R.id.product_link));
        row.findViewById(R.id.product_link).performClick();
        Intent site = nextStarted(list);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(SERVER.address() + "prodotti/PRD-001", site.getDataString());
        assertTrue(SearchTest.logged("VEDI SITO - PRD-001"));

        // PRD-002 gets the request button instead. It opens FormActivity with the product code and
        // the supplier code as extras, and logs INVIA RICHIESTA.
        ProductsActivity other = search("PRD-002");
        View request = row(other, 0).itemView;
        assertEquals(string(R.string.product_button_request), text(request, R.id.product_link));
        request.findViewById(R.id.product_link).performClick();
        Intent form = nextStarted(other);
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("PRD-002", form.getStringExtra("product_code"));
        assertEquals("RN-600", form.getStringExtra("product_supplier_code"));
        assertTrue(SearchTest.logged("INVIA RICHIESTA - PRD-002"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // line counts need real text measuring
    public void longDescriptionExpandsAndCollapses() throws Exception {
        ProductsActivity list = search("PRD-001");
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.products_list_smartphone);
        // Rows are laid out with real text measuring here. The test waits first for the recycler
        // to have a child, then for the expand container to become visible, before it clicks.
        idleUntil(() -> recycler.getChildCount() > 0);
        View row = recycler.getChildAt(0);
        TextView description = (TextView) row.findViewById(R.id.product_description);
        idleUntil(() -> visible(row.findViewById(R.id.product_expand_description_container)));
        // Collapsed, the description is capped at three lines; one click raises the cap and a
        // second click brings it back to three.
        assertEquals(3, description.getMaxLines());
        row.findViewById(R.id.product_expand_description_container).performClick();
        assertTrue(description.getMaxLines() > 3);
        row.findViewById(R.id.product_expand_description_container).performClick();
        assertEquals(3, description.getMaxLines());
    }
}
