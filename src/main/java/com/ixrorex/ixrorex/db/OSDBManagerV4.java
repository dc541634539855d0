/*
 * Raises the schema to version 4 without new tables. Its helper adds one Prodotti price column and
 * two Config columns in onUpgrade, after the earlier steps run through super.
 */
package com.ixrorex.ixrorex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.Prodotti;

public class OSDBManagerV4 extends OSDBManagerV3 {

    protected class OSOpenHelper4 extends OSDBManagerV3.OSOpenHelper3
    {

        public OSOpenHelper4(Context context, int version) {
            super(context, version);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // applica prima gli aggiornamenti delle versioni precedenti
            super.onUpgrade(db, oldVersion, newVersion);

            // A version-3 database gets only this block; a version-1 database gets the version-2
            // block, the version-3 block and this one in turn.
            if ( oldVersion <= 3 && newVersion >=4) {
                System.out.println("updating db");
                Prodotti p = new Prodotti();
                db.execSQL(addColumn(p.table_name,"prezzo_4","text"));
                Config c = new Config();
                db.execSQL(addColumn(c.table_name,Config.TABLE_IVA,"text"));
                db.execSQL(addColumn(c.table_name,Config.TABLE_VISUALIZZA_PREZZO_LISTINO,"integer"));
            }
        }

    }



    public OSDBManagerV4(Context context) {
        super(context);
    }

    public void inizializza() {
        // Version 4 is the highest in this chain, so any older database is upgraded on this open.
        helper = new OSOpenHelper4(context, 4);
        db = helper.getWritableDatabase();
    }

}
