/*
 * Checks that opening an existing database of schema 1, 2 or 3 through Controller.startup upgrades
 * it to version 4 without losing data. For each version, the test closes the controller, deletes
 * the database file and writes the old tables directly with SQLiteDatabase. It adds one product
 * row and one config row, then stamps the version. After startup, the row values must be
 * unchanged, and columns and tables that only the newest schema has must be queryable.
 */
package com.ixrorex.ixrorex.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixrorex.ixrorex.model.Banner;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.Gruppi;
import com.ixrorex.ixrorex.model.Keywords;
import com.ixrorex.ixrorex.model.Prodotti;
import com.ixrorex.ixrorex.model.Sottogruppi;
import com.ixrorex.ixrorex.model.paginae.Categorie;
import com.ixrorex.ixrorex.model.paginae.Documenti;
import com.ixrorex.ixrorex.model.paginae.Pagine;
import com.ixrorex.ixrorex.model.paginae.Pagine2Documenti;
import com.ixrorex.ixrorex.model.paginae.Pubblicazioni;
import com.ixrorex.ixrorex.model.Cataloghi;
import com.ixrorex.ixrorex.sync.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * The leading columns that the hand-written tables share: the local autoincrement key and the
     * server's id_remoto.
     */
    private static final String ID = "_id integer primary key autoincrement not null, id_remoto integer, ";

    /** The tables as an older release of the app left them, with one product and the config. */
    private static void oldDatabase(Context context, int version) {
        // Opened directly rather than through the app's startup, so no create or upgrade code runs
        // while the old schema is written.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ixrorex_database"), null);
        db.execSQL("CREATE TABLE Config (" + ID + "last_check text, last_sync text, versione text)");
        db.execSQL("CREATE TABLE Prodotti (" + ID + "codice text, codiceFornitore text, descrizione text, fornitore text, "
                + "link text, logo text, prezzo text, um text, ordine integer, sponsor integer, stato integer, descrizione_as text)");
        // Banner and Keywords come from the current models' create statements. Only the tables
        // written out or altered here carry an older shape.
        db.execSQL(new Banner().createTableString());
        db.execSQL(new Keywords().createTableString());
        // The blocks are cumulative: a version 3 database also receives the version 2 changes.
        if (version >= 2) {
            for (String column : new String[]{"wishlist integer", "id_cataloghi integer", "prezzo_2 text", "prezzo_3 text", "promozione text"}) {
                db.execSQL("ALTER TABLE Prodotti ADD COLUMN " + column);
            }
            for (String column : new String[]{"versione_precedente text", "device_token text", "schermata_iniziale integer",
                    "user_tipo text", "user_nome text", "user_cognome text", "user_id integer", "user_azienda text",
                    "user_codice text", "user_username text", "user_password text"}) {
                db.execSQL("ALTER TABLE Config ADD COLUMN " + column);
            }
            db.execSQL(new Cataloghi().createTableString());
            db.execSQL(new Categorie().createTableString());
            db.execSQL(new Pubblicazioni().createTableString());
            db.execSQL(new Documenti().createTableString());
            db.execSQL(new Pagine().createTableString());
            db.execSQL(new Pagine2Documenti().createTableString());
        }
        if (version >= 3) {
            // All ten columns, id_sottogruppi included, are added as text.
            for (String column : new String[]{"extra1", "extra2", "extra3", "extra4", "extra5", "extra6", "extra7", "extra8", "extra9", "id_sottogruppi"}) {
                db.execSQL("ALTER TABLE Prodotti ADD COLUMN " + column + " text");
            }
            db.execSQL(new Gruppi().createTableString());
            db.execSQL(new Sottogruppi().createTableString());
        }
        // One product row and one config row with known values, such as the price 12,50, that must
        // survive the upgrade unchanged.
        ContentValues product = new ContentValues();
        product.put("id_remoto", 5);
        product.put("codice", "OLD-5");
        product.put("prezzo", "12,50");
        db.insert("Prodotti", null, product);
        ContentValues config = new ContentValues();
        config.put("id_remoto", 1);
        config.put("last_sync", "2025-06-01 10:00:00");
        db.insert("Config", null, config);
        // Stored as SQLite's user_version, the number that tells startup which schema it found.
        // The test expects 4 after startup.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void upgradeFromEachOlderSchemaKeepsTheRows() {
        Context context = RuntimeEnvironment.getApplication();
        for (int version = 1; version <= 3; version++) {
            // The previous round's connection is closed before its file is deleted, so each
            // version starts from a fresh file.
            Controller.close();
            context.deleteDatabase("ixrorex_database");
            oldDatabase(context, version);

            Controller.startup(context);

            assertEquals(4, Controller.manager.db.getVersion());
            Prodotti product = (Prodotti) Controller.wrapper.getElementByIDRemoto(new Prodotti(), 5);
            assertEquals("OLD-5", product.getCodice());
            assertEquals("12,50", product.getPrezzo());
            Config config = Controller.getConfig(context);
            assertEquals("2025-06-01 10:00:00", config.last_sync);
            // The query fails if any named column is missing. prezzo_4 is in none of the old
            // schemas, so the upgrade must add it, and a count of 1 shows the product row
            // survived.
            Cursor added = Controller.wrapper.execQuery("SELECT prezzo_4, extra9, id_sottogruppi, wishlist FROM Prodotti");
            assertEquals(1, added.getCount());
            added.close();
            // iva and visualizza_prezzo_listino are in no older Config table, so this query
            // succeeds only after the upgrade has added them. Closing the cursor at once is
            // enough.
            Controller.wrapper.execQuery("SELECT iva, visualizza_prezzo_listino, device_token FROM Config").close();
            // Gruppi is missing in versions 1 and 2, and Pagine2Documenti in version 1. A count of
            // 0 shows each table now exists and is empty.
            assertEquals(0, Controller.wrapper.getNum(new Gruppi()));
            assertEquals(0, Controller.wrapper.getNum(new Pagine2Documenti()));
        }
    }
}
