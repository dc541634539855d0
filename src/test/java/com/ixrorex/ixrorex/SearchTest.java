/*
 * Tests product search from the home screen and from the search bar inside ProductsActivity. The
 * search button and the enter key both start a search. Blank input and a query with no results
 * each show a dialog. Searches are logged under the Tracker tag. The static helpers pressEnter and
 * logged are also used by ProductRowTest.
 */
package com.ixrorex.ixrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorex.ixrorex.view.MainActivity;
import com.ixrorex.ixrorex.view.ProductsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    /**
     * Sets the text, then sends only an enter ACTION_UP, so the screens are expected to act on key
     * up.
     */
    static void pressEnter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Scans every Tracker log message for the substring, so a match anywhere in any logged line
     * counts.
     */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeSearchOpensResultsAndLogsTheSearch() throws Exception {
        MainActivity home = syncedHome().get();
        ((EditText) home.findViewById(R.id.product_search)).setText("caldaia");
        // The button reads the box and starts ProductsActivity with that text as the keywords
        // extra.
        home.findViewById(R.id.search_button).performClick();
        Intent results = nextStarted(home);
        assertEquals(ProductsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("caldaia", results.getStringExtra("keywords"));
        assertTrue(logged("Cerca: caldaia"));

        pressEnter((EditText) home.findViewById(R.id.product_search), "pompa");
        assertEquals("pompa", nextStarted(home).getStringExtra("keywords"));
    }

    @Test
    public void emptySearchShowsDialogAndClearsTheBox() {
        MainActivity home = checkedHome();
        EditText box = (EditText) home.findViewById(R.id.product_search);
        // Spaces alone count as empty: no activity starts and the no_text dialog shows. After OK
        // the box is cleared to "".
        box.setText("   ");
        home.findViewById(R.id.search_button).performClick();
        assertEquals(string(R.string.no_text), dialogText());
        assertEquals(null, nextStarted(home));
        pressOk();
        assertEquals("", box.getText().toString());
    }

    @Test
    public void keywordsMatchProductFieldsAndKeywordTableWordByWord() throws Exception {
        syncedHome();
        // Counts match the synced data. A query of several words needs every word to match some
        // field or the keywords table. So "radiatore caldaia", whose two words each match a
        // different product, gives zero results and the no_products dialog.
        assertEquals(1, count(search("caldaia")));      // descrizione
        assertEquals(1, count(search("TT-24C")));       // codiceFornitore
        assertEquals(1, count(search("termotecnica"))); // fornitore, the other product was deleted
        assertEquals(1, count(search("boiler")));       // keywords table
        assertEquals(1, count(search("heat pump")));    // both words, keywords table
        assertEquals(2, count(search("pompa acqua")));  // each word in some field
        assertEquals(1, count(search("pompa calore")));
        assertEquals(1, count(search("l'acqua")));      // quote kept in the query
        assertEquals(3, count(search("PRD")));
        ProductsActivity none = search("radiatore caldaia");
        assertEquals(0, count(none));
        assertEquals(string(R.string.no_products), dialogText());
    }

    /**
     * Sends a full press of delete, key down followed by key up.
     */
    static void pressDelete(EditText field) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    @Test
    public void deleteKeyRemovesOneCharacterBeforeTheCursor() {
        EditText box = (EditText) checkedHome().findViewById(R.id.product_search);
        box.setText("caldaia");
        // With the cursor at 7, the end of caldaia, one delete removes the final a. In the results
        // bar the query radiatore is already filled in, and with the cursor at 3 the delete
        // removes the d.
        box.setSelection(7);
        pressDelete(box);
        assertEquals("caldai", box.getText().toString());

        EditText bar = (EditText) search("radiatore").findViewById(R.id.product_search);
        bar.setSelection(3);
        pressDelete(bar);
        assertEquals("raiatore", bar.getText().toString());
    }

    @Test
    public void searchingAgainInsideTheList() throws Exception {
        syncedHome();
        ProductsActivity list = search("caldaia");
        EditText bar = (EditText) list.findViewById(R.id.product_search);
        // A new query in the results bar refreshes the same activity's list, which then holds only
        // PRD-002.
        pressEnter(bar, "radiatore");
        assertEquals(1, count(list));
        assertEquals(" PRD-002 ", ((TextView) row(list, 0).itemView.findViewById(R.id.product_code)).getText().toString());
        assertTrue(logged("Cerca: radiatore"));

        // From the results screen too, a single space brings up no_text, and a word with no match
        // brings up no_products.
        pressEnter(bar, " ");
        assertEquals(string(R.string.no_text), dialogText());
        pressOk();
        pressEnter(bar, "inesistente");
        assertEquals(string(R.string.no_products), dialogText());
    }
}
