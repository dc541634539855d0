/*
 * Opens the app's SQLite database through an inner SQLiteOpenHelper and keeps a writable handle in
 * db until close(). The constructor calls inizializza(), which builds the helper. The helper's
 * constructor refills the shared classes list, and onCreate makes one table per entry. Subclasses
 * override inizializza with a helper of higher version that appends more entries.
 */
package com.ixrorex.ixrorex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrorex.ixrorex.model.Banner;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.model.Keywords;
import com.ixrorex.ixrorex.model.Prodotti;

import java.util.ArrayList;

public class OSDBManager {

    protected OSOpenHelper helper;
    protected Context context;
    protected static final String TAG = "OSDBManager";
    final String DB_NAME = "ixrorex_database";
    protected int DB_VERSION = 1;
    /**
     * Shared with the inner helper, which replaces and refills it each time one is constructed.
     */
    ArrayList<CosmoElement> classes;

    SQLiteDatabase db;

    public OSDBManager(Context context)
    {
        this.context = context;
        // Dispatches to the runtime class's override, so a subclass builds its own helper and
        // version.
        inizializza();
    }

    public void inizializza()
    {
        helper = new OSOpenHelper(context,DB_VERSION);
        // This open runs onCreate for a missing database, or onUpgrade when the stored version is
        // lower than the helper's.
        db = helper.getWritableDatabase();
    }

    public void postInizializza() {

    }

    public void close()
    {
        if (db != null) db.close();
    }



    protected class OSOpenHelper extends SQLiteOpenHelper
    {
        public OSOpenHelper(Context context, int version) {
            super(context, DB_NAME, null, version);
            classes = new ArrayList<CosmoElement>(4);
            classes.add(new Config());
            classes.add(new Banner());
            classes.add(new Prodotti());
            classes.add(new Keywords());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (CosmoElement el : classes)
            {
                String sqlCreateTable = el.createTableString();
                db.execSQL(sqlCreateTable);
            }
            db.execSQL("CREATE INDEX Prodotti_"+Prodotti.TABLE_ID_REMOTO+" ON Prodotti("+Prodotti.TABLE_ID_REMOTO+")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
