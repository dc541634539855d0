/*
 * Describes the "Gruppi" table: a text nome plus the _id and id_remoto columns. populateObject
 * builds instances from text arrays.
 */
package com.ixrorex.ixrorex.model;

import com.ixrorex.ixrorex.sync.Controller;

public class Gruppi extends CosmoElement {

    public static final String TABLE_NAME = "Gruppi";
    public static final String TABLE_NOME = "nome";



    public String nome;


    public Gruppi() {
        table_name = TABLE_NAME;
    }

    public void populateFields() {
        super.populateFields();
        Controller.getFieldsStrings(Gruppi.class).add(new String[]{TABLE_ID, "integer primary key autoincrement not null"});
        Controller.getFieldsStrings(Gruppi.class).add(new String[]{TABLE_ID_REMOTO, "integer"});
        Controller.getFieldsStrings(Gruppi.class).add(new String[]{TABLE_NOME, "text"});

    }


    @Override
    public Gruppi populateObject(String[] campi) {
        Gruppi el = new Gruppi();
        // id_remoto is parsed only when index 2 is present; the name at index 3 is copied as
        // given.
        if (campi[2] != null)
            el.id_remoto = Controller.parseInt(campi[2]);
        el.nome = campi[3];
        return el;
    }

}
