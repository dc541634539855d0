/*
 * Maps a page record onto a Pagine object that points to its publication through id_pubblicazioni,
 * and registers its table columns with Controller. SyncImmagini reads the immagine field of these
 * objects as the address of the image to download.
 */
package com.ixrorex.ixrorex.model.paginae;

import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.sync.Controller;

    public class Pagine extends CosmoElement {

        public static String TABLE_ID_PUBBLICAZIONI = "id_pubblicazioni";
        public static String TABLE_TITOLO = "titolo";
        public static String TABLE_IMMAGINE = "immagine";
        public static String TABLE_ORDINE = "ordine";
        public Integer id_pubblicazioni,ordine;
        public String titolo,immagine;

        public Pagine() {
            table_name = "Pagine";
        }

    @Override
        public Pagine populateObject(String[] campi) {
        // After the remote id at index 2, campi indices 3 to 6 hold the publication id, title,
        // image and order, so seven entries are needed.
        Pagine el = new Pagine();
        el.id_remoto = Controller.parseInt(campi[2]);
        el.id_pubblicazioni = Controller.parseInt(campi[3]);
        el.titolo = campi[4];
        el.immagine = campi[5];
        el.ordine = Controller.parseInt(campi[6]);
        return el;
        }

        @Override
        public void populateFields() {
        // The parent's columns come first, then six pairs of column name and type, all stored
        // under Pagine.class in this order.
        super.populateFields();
        Controller.getFieldsStrings(Pagine.class).add(new String[]{ TABLE_ID, "integer primary key autoincrement not null"});
        Controller.getFieldsStrings(Pagine.class).add(new String[]{ TABLE_ID_REMOTO, "integer"});
        Controller.getFieldsStrings(Pagine.class).add(new String[]{ TABLE_ID_PUBBLICAZIONI, "integer"});
        Controller.getFieldsStrings(Pagine.class).add(new String[]{ TABLE_TITOLO, "text"});
        Controller.getFieldsStrings(Pagine.class).add(new String[]{ TABLE_IMMAGINE, "text"});
        Controller.getFieldsStrings(Pagine.class).add(new String[]{ TABLE_ORDINE, "integer"});
        }

}
