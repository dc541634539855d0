/*
 * Raises the schema to version 2 by swapping in a helper that appends six more table types to
 * classes. On a fresh install, onCreate builds every table in the list and then an index per
 * table. An existing version-1 database instead gets new Prodotti and Config columns, the six new
 * tables and the indexes through onUpgrade. Later versions subclass OSOpenHelper2 and chain
 * onUpgrade through super, so each step here is guarded by version numbers.
 */
package com.ixrorex.ixrorex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrorex.ixrorex.model.Cataloghi;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.model.Prodotti;
import com.ixrorex.ixrorex.model.paginae.Categorie;
import com.ixrorex.ixrorex.model.paginae.Documenti;
import com.ixrorex.ixrorex.model.paginae.Pagine;
import com.ixrorex.ixrorex.model.paginae.Pagine2Documenti;
import com.ixrorex.ixrorex.model.paginae.Pubblicazioni;

/**
 * Classe di gestione del DB
 */
public class OSDBManagerV2 extends OSDBManager {

    protected class OSOpenHelper2 extends OSDBManager.OSOpenHelper
    {

        public OSOpenHelper2(Context context, int version) {
            // The base constructor runs first and resets classes to the four original entries, so
            // these appends land after them.
            super(context, version);
            classes.add(new Cataloghi());
            classes.add(new Categorie());
            classes.add(new Pubblicazioni());
            classes.add(new Documenti());
            classes.add(new Pagine());
            classes.add(new Pagine2Documenti());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables must exist before creaIndici indexes them.
            super.onCreate(db);
            creaIndici(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Holds for any jump starting at 1, such as 1 to 4 from a later subclass; from 2 or
            // higher the whole block is skipped.
            if ( oldVersion <= 1 && newVersion >=2) {
                Prodotti p = new Prodotti();
                // SQLiteOpenHelper wraps onUpgrade in a transaction, so an exception from any of
                // these statements rolls the upgrade back and leaves the stored version unchanged.
                db.execSQL(addColumn(p.table_name,"wishlist","integer"));
                db.execSQL(addColumn(p.table_name,"id_cataloghi","integer"));
                db.execSQL(addColumn(p.table_name,"prezzo_2","text"));
                db.execSQL(addColumn(p.table_name,"prezzo_3","text"));
                db.execSQL(addColumn(p.table_name,"promozione","text"));


                Config c = new Config();
                db.execSQL(addColumn(c.table_name,Config.TABLE_VERSIONE_PRECEDENTE,"text"));
                db.execSQL(addColumn(c.table_name,Config.TABLE_DEVICE_TOKEN,"text"));
                db.execSQL(addColumn(c.table_name,Config.TABLE_SCHERMATA_INIZIALE,"integer"));
                db.execSQL(addColumn(c.table_name,Config.TABLE_USER_TIPO,"text"));
                db.execSQL(addColumn(c.table_name,Config.TABLE_USER_NOME,"text"));
                db.execSQL(addColumn(c.table_name,Config.TABLE_USER_COGNOME,"text"));
                db.execSQL(addColumn(c.table_name,Config.TABLE_USER_ID,"integer"));
                db.execSQL(addColumn(c.table_name,Config.TABLE_USER_AZIENDA,"text"));
                db.execSQL(addColumn(c.table_name,Config.TABLE_USER_CODICE,"text"));
                db.execSQL(addColumn(c.table_name,Config.TABLE_USER_USERNAME,"text"));
                db.execSQL(addColumn(c.table_name,Config.TABLE_USER_PASSWORD,"text"));

                //creo le nuove tabelle (cataloghi, categorie, pubblicazioni, documenti, pagine)

                String ssql;
                ssql = new Cataloghi().createTableString();
                db.execSQL(ssql);
                ssql = new Categorie().createTableString();
                db.execSQL(ssql);
                ssql = new Pubblicazioni().createTableString();
                db.execSQL(ssql);
                ssql = new Documenti().createTableString();
                db.execSQL(ssql);
                ssql = new Pagine().createTableString();
                db.execSQL(ssql);
                ssql = new Pagine2Documenti().createTableString();
                db.execSQL(ssql);


                creaIndici(db);

            }

        }


        public void creaIndici(SQLiteDatabase db)
        {
            // Walks every entry in classes at call time, including any appended by subclasses; a
            // failing CREATE INDEX, such as one whose name is already taken, is printed and the
            // loop goes on.
            for (CosmoElement el : classes)
                try {
                    System.out.println("creo indici "+el+" "+el.table_name);
                    // For a table named T and a column named c, this runs CREATE INDEX T_c ON
                    // T(c).
                    db.execSQL("CREATE INDEX "+el.table_name+"_"+CosmoElement.TABLE_ID_REMOTO+" ON "+el.table_name+"("+CosmoElement.TABLE_ID_REMOTO+")");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        
    }



    public OSDBManagerV2(Context context) {
        super(context);
    }

    public void inizializza() {
        helper = new OSOpenHelper2(context, 2);
        db = helper.getWritableDatabase();
    }

    public void close()
    {
        if (db != null) db.close();
    }

    protected String addColumn(String tableName, String columnName, String type)
    {
        // Names are joined unquoted; for example, addColumn("T", "c", "text") returns ALTER TABLE
        // T ADD COLUMN c text;.
        return "ALTER TABLE "+tableName+" ADD COLUMN "+columnName+" "+type+";";
    }

}
