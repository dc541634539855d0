/*
 * Checks how SyncParser turns a sync row into a command that holds a model element, and that
 * Controller keeps a single config row. The rows come from every line of the catalogue data file
 * and from a few hand-built product rows. Each file line loses its leading timestamp column before
 * parsing. The first three remaining fields (table name, action and remote id) are what the
 * command and its element must match. Robolectric runs the class so that getConfig has an
 * application context.
 */
package com.ixrorex.ixrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrorex.ixrorex.model.Prodotti;
import com.ixrorex.ixrorex.model.ProdottiShort;
import com.ixrorex.ixrorex.sync.Command;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.sync.DeleteCommand;
import com.ixrorex.ixrorex.sync.InsertCommand;
import com.ixrorex.ixrorex.sync.SyncParser;
import com.ixrorex.ixrorex.sync.UpdateCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SyncParserTest {

    /**
     * Builds an insert row for Prodotti with remote id 9 in which only the price changes. Split on
     * ||, the price is field 7 (Prodotti is 0, ins is 1, 9 is 2). The trailing empty fields keep
     * the row at full length, unlike the short row that malformedRowIsSkipped expects to be
     * dropped.
     */
    private static String prodotto(String prezzo) {
        return "Prodotti||ins||9||X-9||Descrizione||||1||" + prezzo + "||||pz||F-9||Fornitore||1||0||||1||||||||0||||||||||||||||||||";
    }

    @Test
    public void everyCatalogueRowGivesItsCommandAndElement() throws Exception {
        SyncParser parser = new SyncParser(Controller.wrapper);
        int rows = 0;
        for (String line : Files.readAllLines(Paths.get("stubs/catalogue/catalogue.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) {
                continue;
            }
            // Drops everything up to the first ||, which is the timestamp column. The split uses
            // limit -1 so that empty trailing fields are kept and the field indices stay fixed.
            String[] campi = line.substring(line.indexOf("||") + 2).split("\\|\\|", -1);
            Command command = parser.parse(line.substring(line.indexOf("||") + 2), null);
            assertNotNull(line, command);
            // The element's class name must equal the table name as written in the row, for
            // example Prodotti.
            assertEquals(line, campi[0], command.getElement().getClass().getSimpleName());
            assertEquals(line, Integer.valueOf(campi[2]), command.getElement().id_remoto);
            // Any action other than ins or upd is expected to produce a delete command.
            Class<?> expected = campi[1].equals("ins") ? InsertCommand.class : campi[1].equals("upd") ? UpdateCommand.class : DeleteCommand.class;
            assertEquals(line, expected, command.getClass());
            rows++;
        }
        // Makes sure the loop really checked rows, since a file holding only comment lines would
        // pass having checked none.
        assertTrue(rows > 20);
    }

    @Test
    public void pricesKeepNumbersAndInformationMarkerOnly() {
        SyncParser parser = new SyncParser(Controller.wrapper);
        // By these four cases, a price keeps a number such as 12,50 or the marker I. A negative
        // value such as -3, or an empty field, becomes N.S.
        assertEquals("12,50", ((Prodotti) parser.parse(prodotto("12,50"), null).getElement()).getPrezzo());
        assertEquals("I", ((Prodotti) parser.parse(prodotto("I"), null).getElement()).getPrezzo());
        assertEquals("N.S.", ((Prodotti) parser.parse(prodotto("-3"), null).getElement()).getPrezzo());
        assertEquals("N.S.", ((Prodotti) parser.parse(prodotto(""), null).getElement()).getPrezzo());
        // The table name arrives as Prodottishort, yet the cast to ProdottiShort succeeds. The
        // values read back through getContentValues(true) show prezzo as N.S. and prezzo_4 keeping
        // 8.
        ProdottiShort prices = (ProdottiShort) parser.parse("Prodottishort||upd||9||2||i||10||9||8", null).getElement();
        assertEquals("N.S.", prices.getContentValues(true).getAsString("prezzo"));
        assertEquals("8", prices.getContentValues(true).getAsString("prezzo_4"));
    }

    @Test
    public void malformedRowIsSkipped() {
        // The row has only four fields, and parse returns null for it instead of a command.
        assertNull(new SyncParser(Controller.wrapper).parse("Prodotti||ins||9||X-9", null));
    }

    @Test
    public void configIsMadeOnceAndKept() {
        // Two calls come before the check. The second must find the row made by the first rather
        // than add another, leaving one config whose versione is 1.0.
        Controller.getConfig(RuntimeEnvironment.getApplication());
        Controller.getConfig(RuntimeEnvironment.getApplication());
        assertEquals(1, Controller.getConfigArray().size());
        assertEquals("1.0", Controller.getConfig(RuntimeEnvironment.getApplication()).versione);
    }
}
