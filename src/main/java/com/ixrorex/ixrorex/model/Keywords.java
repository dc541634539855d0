/*
 * Stores an integer idProdotti and a keywords string in the "Keywords" table. populateFields
 * registers four columns, and populateObject fills a new instance from a text array. The column
 * name idProdotti equals the field name, which getContentValues and populateObjectFromCursor rely
 * on because they key values by field name.
 */
package com.ixrorex.ixrorex.model;

import com.ixrorex.ixrorex.sync.Controller;

public class Keywords extends CosmoElement{
    public static final String TABLE_NAME = "Keywords";
    public static final String TABLE_ID_PRODOTTI = "idProdotti";
    public static final String TABLE_KEYWORDS = "keywords";

    private Integer idProdotti;
    private String keywords;

    public Keywords() {
        table_name = TABLE_NAME;
    }


    /**
     * @return
     *     The idProdotti
     */
    public Integer getIdProdotti() {
        return idProdotti;
    }

    /**
     * @param idProdotti
     *     The idProdotti
     */
    public void setIdProdotti(Integer idProdotti) {
        this.idProdotti = idProdotti;
    }

    /**
     * @return
     *     The keywords
     */
    public String getKeywords() {
        return keywords;
    }

    /**
     * @param keywords
     *     The keywords
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }


    public void populateFields() {
        super.populateFields();
        Controller.getFieldsStrings(Keywords.class).add(new String[]{TABLE_ID, "integer primary key autoincrement not null"});
        Controller.getFieldsStrings(Keywords.class).add(new String[]{TABLE_ID_REMOTO, "integer"});
        Controller.getFieldsStrings(Keywords.class).add(new String[]{TABLE_ID_PRODOTTI, "integer"});
        Controller.getFieldsStrings(Keywords.class).add(new String[]{TABLE_KEYWORDS, "text"});
    }

    @Override
    public Keywords populateObject(String[] campi) {
        Keywords key = new Keywords();

        // Indices 2 and 3 go straight to Controller.parseInt and index 4 is copied as text;
        // indices 0 and 1 are not read.
        key.id_remoto = Controller.parseInt(campi[2]);
        key.idProdotti = Controller.parseInt(campi[3]);
        key.keywords = campi[4];
        return key;
    }


}
