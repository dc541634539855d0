/*
 * Raises the schema to version 3 with a helper that appends Gruppi and Sottogruppi to classes, so
 * fresh installs create those tables through the inherited onCreate. Its onUpgrade first runs the
 * version-2 step. For databases older than 3 it then adds ten Prodotti columns and the two new
 * tables.
 */
package com.ixrorex.ixrorex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrorex.ixrorex.model.Gruppi;
import com.ixrorex.ixrorex.model.Prodotti;
import com.ixrorex.ixrorex.model.Sottogruppi;

public class OSDBManagerV3 extends OSDBManagerV2 {

    protected class OSOpenHelper3 extends OSDBManagerV2.OSOpenHelper2
    {

        public OSOpenHelper3(Context context, int version) {
            super(context, version);
            classes.add(new Gruppi());
            classes.add(new Sottogruppi());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // applica prima gli aggiornamenti delle versioni precedenti
            super.onUpgrade(db, oldVersion, newVersion);

            // For oldVersion 1 and newVersion 4, both the version-2 block and this one run,
            // version 2 first; for oldVersion 2, only this one runs.
            if ( oldVersion <= 2 && newVersion >=3) {
                System.out.println("updating db");
                Prodotti p = new Prodotti();
                db.execSQL(addColumn(p.table_name,"extra1","text"));
                db.execSQL(addColumn(p.table_name,"extra2","text"));
                db.execSQL(addColumn(p.table_name,"extra3","text"));
                db.execSQL(addColumn(p.table_name,"extra4","text"));
                db.execSQL(addColumn(p.table_name,"extra5","text"));
                db.execSQL(addColumn(p.table_name,"extra6","text"));
                db.execSQL(addColumn(p.table_name,"extra7","text"));
                db.execSQL(addColumn(p.table_name,"extra8","text"));
                db.execSQL(addColumn(p.table_name,"extra9","text"));
                db.execSQL(addColumn(p.table_name,"id_sottogruppi","text"));

                String ssql;
                ssql = new Gruppi().createTableString();
                db.execSQL(ssql);
                ssql = new Sottogruppi().createTableString();
                db.execSQL(ssql);
            }
        }

    }



    public OSDBManagerV3(Context context) {
        super(context);
    }

    public void inizializza() {
        // Called from the base constructor; version 3 makes getWritableDatabase upgrade any
        // version 1 or 2 database.
        helper = new OSOpenHelper3(context, 3);
        db = helper.getWritableDatabase();
    }

}
