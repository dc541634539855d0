/*
 * Maps a category record, received as a field array, onto a new Categorie object, and registers
 * the columns of its local table with Controller.
 */
package com.ixrorex.ixrorex.model.paginae;

import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.sync.Controller;

public class Categorie extends CosmoElement{
    public static final String TABLE_NAME = "Categorie";


    public static String TABLE_NOME = "nome";
    public static String TABLE_DESCRIZIONE = "descrizione";
    public static String TABLE_ORDINE = "ordine";
    public String nome, descrizione;
    public int ordine;

    public Categorie() {
        table_name = TABLE_NAME;
    }

    @Override
    public Categorie populateObject(String[] campi) {
        // Builds a fresh object instead of filling this one, and reads campi from index 2 on
        // (remote id, name, order), so the array needs at least five entries.
        Categorie el = new Categorie();
        el.id_remoto = Controller.parseInt(campi[2]);
        el.nome= campi[3];
        el.ordine = Controller.parseInt(campi[4]);

        return el;
    }

    @Override
    public void populateFields(){
        // The parent's columns are registered first, then these five pairs of column name and SQL
        // type in this order: local id as autoincrement key, remote id, name, description, order.
        super.populateFields();
        Controller.getFieldsStrings(Categorie.class).add(new String[]{TABLE_ID, "integer primary key autoincrement not null"});
        Controller.getFieldsStrings(Categorie.class).add(new String[]{TABLE_ID_REMOTO, "integer"});
        Controller.getFieldsStrings(Categorie.class).add(new String[]{TABLE_NOME, "text"});
        Controller.getFieldsStrings(Categorie.class).add(new String[]{TABLE_DESCRIZIONE, "text"});
        Controller.getFieldsStrings(Categorie.class).add(new String[]{TABLE_ORDINE, "integer"});


    }
}
