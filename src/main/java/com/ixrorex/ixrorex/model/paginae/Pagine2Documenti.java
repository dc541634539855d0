/*
 * Maps a record linking one page to one document, with a position, onto a Pagine2Documenti object,
 * and registers the columns of that join table with Controller.
 */
package com.ixrorex.ixrorex.model.paginae;

import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.sync.Controller;

public class Pagine2Documenti extends CosmoElement {
    public static String TABLE_ID_PAGINE = "id_pagine";
    public static String TABLE_ID_DOCUMENTI = "id_documenti";
    public static String TABLE_ORDINE = "ordine";
    public Integer id_pagine, id_documenti,ordine;


    public Pagine2Documenti() {
        table_name = "Pagine2Documenti";
    }

    @Override
    public Pagine2Documenti populateObject(String[] campi) {
        // Reads the remote id, page id, document id and order from campi indices 2 to 5, so the
        // array needs six entries.
        Pagine2Documenti el = new Pagine2Documenti();
        el.id_remoto = Controller.parseInt(campi[2]);
        el.id_pagine = Controller.parseInt(campi[3]);
        el.id_documenti = Controller.parseInt(campi[4]);
        el.ordine = Controller.parseInt(campi[5]);

        return el;
    }

    @Override
    public void populateFields() {
        // The parent's columns come first. The page and document ids are stored as plain integer
        // columns next to the local key and remote id.
        super.populateFields();
        Controller.getFieldsStrings(Pagine2Documenti.class).add(new String[]{ TABLE_ID, "integer primary key autoincrement not null"});
        Controller.getFieldsStrings(Pagine2Documenti.class).add(new String[]{ TABLE_ID_REMOTO, "integer"});
        Controller.getFieldsStrings(Pagine2Documenti.class).add(new String[]{ TABLE_ID_PAGINE, "integer"});
        Controller.getFieldsStrings(Pagine2Documenti.class).add(new String[]{ TABLE_ID_DOCUMENTI, "integer"});
        Controller.getFieldsStrings(Pagine2Documenti.class).add(new String[]{ TABLE_ORDINE, "integer"});
    }


}
