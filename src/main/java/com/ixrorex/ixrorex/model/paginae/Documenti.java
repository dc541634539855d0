/*
 * Maps a document record, received as a field array, onto a Documenti object and registers the
 * column names and SQL types of its local table with Controller. Being Serializable, instances can
 * be passed wherever Java serialization is used.
 */
package com.ixrorex.ixrorex.model.paginae;

import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.sync.Controller;

import java.io.Serializable;

public class Documenti extends CosmoElement implements Serializable {

    public static String TABLE_NOME = "nome";
    public static String TABLE_DESCRIZIONE = "descrizione";
    public static String TABLE_DIMENSIONE = "dimensione";
    public static String TABLE_FILE = "file";
    public static String TABLE_LINK = "link";
    public static String TABLE_MAIL = "mail";
    public static String TABLE_ORDINE = "ordine";


    public String nome, descrizione, file, link;
    public Integer mail,ordine;
    public float dimensione;

    public Documenti() {
        table_name = "Documenti";
    }



    @Override
    public Documenti populateObject(String[] campi) {
        // Returns a new object. campi is read at indices 2 to 8 (remote id, name, description,
        // file, mail, size, link), so it needs at least nine entries. Index 7 is parsed as a float
        // to fill the size, which is stored in a real-typed column.
        Documenti el = new Documenti();
        el.id_remoto = Controller.parseInt(campi[2]);
        el.nome = campi[3];
        el.descrizione = campi[4];
        el.file = campi[5];
        el.mail = Controller.parseInt(campi[6]);
        el.dimensione = Controller.parseFloat(campi[7]);
        el.link = campi[8];

        return el;
    }

    @Override
    public void populateFields() {
        // After the parent's columns, nine pairs of column name and type are appended to the list
        // kept for Documenti.class, in the order written here.
        super.populateFields();
        Controller.getFieldsStrings(Documenti.class).add(new String[]{ TABLE_ID, "integer primary key autoincrement not null"});
        Controller.getFieldsStrings(Documenti.class).add(new String[]{ TABLE_ID_REMOTO, "integer"});
        Controller.getFieldsStrings(Documenti.class).add(new String[]{ TABLE_NOME, "text"});
        Controller.getFieldsStrings(Documenti.class).add(new String[]{ TABLE_DESCRIZIONE, "text"});
        Controller.getFieldsStrings(Documenti.class).add(new String[]{ TABLE_DIMENSIONE, "real"});
        Controller.getFieldsStrings(Documenti.class).add(new String[]{ TABLE_FILE, "text"});
        Controller.getFieldsStrings(Documenti.class).add(new String[]{ TABLE_LINK, "text"});
        Controller.getFieldsStrings(Documenti.class).add(new String[]{ TABLE_MAIL, "integer"});
        Controller.getFieldsStrings(Documenti.class).add(new String[]{ TABLE_ORDINE, "integer"});
    }
}
