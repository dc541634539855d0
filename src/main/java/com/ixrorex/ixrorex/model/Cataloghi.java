/*
 * Describes the "Cataloghi" table for the CosmoElement storage layer: populateFields lists eight
 * columns (_id, id_remoto, four text columns and two integer ones), and populateObject builds a
 * new instance from a text array. The private fields have no accessors here;
 * CosmoElement.getContentValues and populateObjectFromCursor reach them through reflection, using
 * the field names as column names.
 */
package com.ixrorex.ixrorex.model;

import com.ixrorex.ixrorex.sync.Controller;

public class Cataloghi extends CosmoElement {

    public static final String TABLE_NAME = "Cataloghi";
    public static final String TABLE_MARCA_FILE = "marca_file";
    public static final String TABLE_FORNITORE = "fornitore";
    public static final String TABLE_ABBR_FORNITORE = "abbr_fornitore";
    public static final String TABLE_IMMAGINE = "immagine";
    public static final String TABLE_ORDINE = "ordine";
    public static final String TABLE_SPONSOR = "sponsor";

    public Cataloghi() {
        table_name = TABLE_NAME;
    }

    private String marca_file;
    private String fornitore;
    private String abbr_fornitore;
    private String immagine;
    private Integer ordine;
    private Integer sponsor;

    @Override
    public void populateFields() {
        super.populateFields();
        Controller.getFieldsStrings(Cataloghi.class).add(new String[]{TABLE_ID, "integer primary key autoincrement not null"});
        Controller.getFieldsStrings(Cataloghi.class).add(new String[]{TABLE_ID_REMOTO, "integer"});
        Controller.getFieldsStrings(Cataloghi.class).add(new String[]{TABLE_MARCA_FILE, "text"});
        Controller.getFieldsStrings(Cataloghi.class).add(new String[]{TABLE_FORNITORE, "text"});
        Controller.getFieldsStrings(Cataloghi.class).add(new String[]{TABLE_ABBR_FORNITORE, "text"});
        Controller.getFieldsStrings(Cataloghi.class).add(new String[]{TABLE_IMMAGINE, "text"});
        Controller.getFieldsStrings(Cataloghi.class).add(new String[]{TABLE_ORDINE, "integer"});
        Controller.getFieldsStrings(Cataloghi.class).add(new String[]{TABLE_SPONSOR, "integer"});
    }

    @Override
    public Cataloghi populateObject(String[] campi){
        Cataloghi el = new Cataloghi();

        // Each numeric value is parsed only when present, so a null at index 2, 7 or 8 leaves that
        // field null instead of going to Controller.parseInt. The text values at indices 3 to 6
        // are copied even when null.
        if(campi[2] != null)
            el.id_remoto = Controller.parseInt(campi[2]);
        el.marca_file = campi[3];
        el.fornitore = campi[4];
        el.abbr_fornitore = campi[5];
        el.immagine = campi[6];
        if(campi[7] != null)
            el.ordine = Controller.parseInt(campi[7]);
        if(campi[8] != null)
            el.sponsor = Controller.parseInt(campi[8]);
        return el;
    }
}
