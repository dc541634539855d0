/*
 * Maps a publication record onto a Pubblicazioni object that points to its category through
 * id_categorie, and registers the columns of its local table with Controller.
 */
package com.ixrorex.ixrorex.model.paginae;

import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.sync.Controller;

public class Pubblicazioni extends CosmoElement {
    public static String TABLE_TITOLO = "titolo";
    public static String TABLE_DESCRIZIONE = "descrizione";
    public static String TABLE_ORDINE = "ordine";
    public static String TABLE_ID_CATEGORIA = "id_categorie";
    public String titolo, descrizione;
    public Integer ordine, id_categorie;


    public Pubblicazioni() {
        table_name = "Pubblicazioni";
    }


    @Override
    public Pubblicazioni populateObject(String[] campi) {
        // Builds a new object from campi indices 2 to 6: remote id, title, description, order and
        // category id. Seven entries are needed.
        Pubblicazioni el = new Pubblicazioni();
        el.id_remoto = Controller.parseInt(campi[2]);
        el.titolo = campi[3];
        el.descrizione = campi[4];
        el.ordine = Controller.parseInt(campi[5]);
        el.id_categorie = Controller.parseInt(campi[6]);
        return el;
    }


    @Override
    public void populateFields() {
        // Six columns follow the parent's. The category id column is named through
        // TABLE_ID_CATEGORIA, whose value is id_categorie, matching the field name.
        super.populateFields();
        Controller.getFieldsStrings(Pubblicazioni.class).add(new String[]{ TABLE_ID, "integer primary key autoincrement not null"});
        Controller.getFieldsStrings(Pubblicazioni.class).add(new String[]{ TABLE_ID_REMOTO, "integer"});
        Controller.getFieldsStrings(Pubblicazioni.class).add(new String[]{ TABLE_TITOLO, "text"});
        Controller.getFieldsStrings(Pubblicazioni.class).add(new String[]{ TABLE_DESCRIZIONE, "text"});
        Controller.getFieldsStrings(Pubblicazioni.class).add(new String[]{ TABLE_ORDINE, "integer"});
        Controller.getFieldsStrings(Pubblicazioni.class).add(new String[]{ TABLE_ID_CATEGORIA, "integer"});

    }

}
