/*
 * Describes the "Banner" table for the reflection-based storage in CosmoElement. The constructor
 * sets the table name, populateFields registers the column list that createTableString turns into
 * SQL, and populateObject builds a new instance from an array of text values. Stored values are
 * keyed by Java field name, so each field name must equal its column name, as immagine_tablet
 * does.
 */
package com.ixrorex.ixrorex.model;

import com.ixrorex.ixrorex.sync.Controller;

public class Banner extends CosmoElement{

    private String immagine;
    private Integer ordine;
    private String link;
    private String immagine_tablet;

    public static final String TABLE_NAME = "Banner";
    public static final String TABLE_IMMAGINE = "immagine";
    public static final String TABLE_ORDINE = "ordine";
    public static final String TABLE_LINK = "link";
    public static final String TABLE_IMMAGINE_TABLET = "immagine_tablet";

    public Banner(){
        table_name = TABLE_NAME;
    }

    /**
     * @return
     *     The immagine
     */
    public String getImmagine() {
        return immagine;
    }

    /**
     * @param immagine
     *     The immagine
     */
    public void setImmagine(String immagine) {
        this.immagine = immagine;
    }

    /**
     * @return
     *     The ordine
     */
    public Integer getOrdine() {
        return ordine;
    }

    /**
     * @param ordine
     *     The ordine
     */
    public void setOrdine(Integer ordine) {
        this.ordine = ordine;
    }
    /**
     * @return
     *     The link
     */
    public String getLink() {
        return link;
    }

    /**
     * @param link
     *     The link
     */
    public void setLink(String link) {
        this.link = link;
    }


    @Override
    public void populateFields() {
        super.populateFields();
        // super.populateFields runs first: it calls Controller.setFieldsStrings for the class and
        // fills the field map, and only then are the column definitions appended. Their order here
        // is the column order of the CREATE TABLE statement.
        Controller.getFieldsStrings(Banner.class).add(new String[]{TABLE_ID, "integer primary key autoincrement not null"});
        Controller.getFieldsStrings(Banner.class).add(new String[]{TABLE_ID_REMOTO, "integer"});
        Controller.getFieldsStrings(Banner.class).add(new String[]{TABLE_IMMAGINE, "text"});
        Controller.getFieldsStrings(Banner.class).add(new String[]{TABLE_LINK, "text"});
        Controller.getFieldsStrings(Banner.class).add(new String[]{TABLE_ORDINE, "integer"});
        Controller.getFieldsStrings(Banner.class).add(new String[]{TABLE_IMMAGINE_TABLET, "text"});
    }

    @Override
    public Banner populateObject(String[] campi){
        Banner banner = new Banner();
        // Indices 0 and 1 of campi are not read; values start at index 2 with id_remoto. The two
        // integers are parsed from text, while the three string values are copied as given.
        banner.id_remoto = Controller.parseInt(campi[2]);
        banner.immagine = campi[3];
        banner.link = campi[4];
        banner.ordine = Controller.parseInt(campi[5]);
        banner.immagine_tablet = campi[6];


        return banner;
    }

}
