/*
 * Maps rows of the Sottogruppi table onto public fields. populateObject copies a name, nine
 * free-text extras and a parsed group id from fixed row indices into a new instance.
 * populateFields registers the matching column names and SQL types with Controller for this class.
 */
package com.ixrorex.ixrorex.model;

import com.ixrorex.ixrorex.sync.Controller;

public class Sottogruppi extends CosmoElement {

    public static final String TABLE_NAME = "Sottogruppi";
    public static final String TABLE_NOME = "nome";
    public static final String TABLE_ID_GRUPPI = "id_gruppi";
    public static final String TABLE_EXTRA1 = "extra1";
    public static final String TABLE_EXTRA2 = "extra2";
    public static final String TABLE_EXTRA3 = "extra3";
    public static final String TABLE_EXTRA4 = "extra4";
    public static final String TABLE_EXTRA5 = "extra5";
    public static final String TABLE_EXTRA6 = "extra6";
    public static final String TABLE_EXTRA7 = "extra7";
    public static final String TABLE_EXTRA8 = "extra8";
    public static final String TABLE_EXTRA9 = "extra9";

    public String nome;
    public Integer id_gruppi;
    public String extra1, extra2, extra3, extra4, extra5, extra6, extra7, extra8, extra9;

    public Sottogruppi(){
        table_name = TABLE_NAME;
    }

    @Override
    public Sottogruppi populateObject(String[] campi) {
        // Returns a new object and leaves the receiver untouched; each row must hold at least 14
        // entries because index 13 is read.
        Sottogruppi el = new Sottogruppi();
        if (campi[2]!=null) {
            el.id_remoto = Controller.parseInt(campi[2]);
        }
        // nome and extra1 to extra9, at indices 3 to 12, are copied as they are, so null entries
        // stay null.
        el.nome = campi[3];
        el.extra1 = campi[4];
        el.extra2 = campi[5];
        el.extra3 = campi[6];
        el.extra4 = campi[7];
        el.extra5 = campi[8];
        el.extra6 = campi[9];
        el.extra7 = campi[10];
        el.extra8 = campi[11];
        el.extra9 = campi[12];
        // id_gruppi comes last in the row, after the extras, although populateFields registers it
        // right after nome. It is parsed only when non-null and otherwise stays null.
        if (campi[13]!=null) {
            el.id_gruppi = Controller.parseInt(campi[13]);
        }
        return el;
    }

    @Override
    public void populateFields() {
        super.populateFields();
        // Same key pair as the other tables: a local autoincrement id plus id_remoto, filled from
        // row index 2.
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_ID, "integer primary key autoincrement not null"});
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_ID_REMOTO, "integer"});
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_NOME, "text"});
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_ID_GRUPPI, "integer"});
        // All nine extras are text columns, matching the raw strings populateObject assigns.
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_EXTRA1, "text"});
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_EXTRA2, "text"});
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_EXTRA3, "text"});
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_EXTRA4, "text"});
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_EXTRA5, "text"});
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_EXTRA6, "text"});
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_EXTRA7, "text"});
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_EXTRA8, "text"});
        Controller.getFieldsStrings(Sottogruppi.class).add(new String[]{TABLE_EXTRA9, "text"});
    }
}
