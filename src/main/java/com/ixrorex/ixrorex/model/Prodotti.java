/*
 * Describes the Prodotti table and turns one incoming row of strings into a Prodotti object. The
 * constructor binds the instance to the table name. populateFields registers each column name with
 * its SQL type in the list Controller keeps for this class. populateObject builds a new object
 * from a row whose first entry picks between a short layout, carrying only prices and ordering,
 * and a full layout carrying every column; both layouts run the same price check, so prezzo always
 * ends up holding either the received text or "N.S.". getFieldsToSkip adds wishlist to the base
 * class's skipped columns.
 */
package com.ixrorex.ixrorex.model;

import com.ixrorex.ixrorex.sync.Controller;

import java.util.Set;

public class Prodotti extends CosmoElement {

    public static final String TABLE_NAME = "Prodotti";
    public static final String TABLE_CODICE = "codice";
    public static final String TABLE_CODICE_FORNITORE = "codiceFornitore";
    public static final String TABLE_DESCRIZIONE = "descrizione";
    public static final String TABLE_ID_CATALOGHI = "id_cataloghi";
    public static final String TABLE_ID_SOTTOGRUPPI = "id_sottogruppi";
    public static final String TABLE_FORNITORE = "fornitore";
    public static final String TABLE_LINK = "link";
    public static final String TABLE_LOGO = "logo";
    public static final String TABLE_PREZZO = "prezzo";
    public static final String TABLE_PREZZO_2 = "prezzo_2";
    public static final String TABLE_PREZZO_3 = "prezzo_3";
    public static final String TABLE_UM = "um";
    public static final String TABLE_ORDINE = "ordine";
    public static final String TABLE_SPONSOR = "sponsor";
    public static final String TABLE_STATO = "stato";

    public static final String TABLE_DESCRIZIONE_AS = "descrizione_as";
    public static final String TABLE_EXTRA1 = "extra1";
    public static final String TABLE_EXTRA2 = "extra2";
    public static final String TABLE_EXTRA3 = "extra3";
    public static final String TABLE_EXTRA4 = "extra4";
    public static final String TABLE_EXTRA5 = "extra5";
    public static final String TABLE_EXTRA6 = "extra6";
    public static final String TABLE_EXTRA7 = "extra7";
    public static final String TABLE_EXTRA8 = "extra8";
    public static final String TABLE_EXTRA9 = "extra9";
    public static final String TABLE_PROMOZIONE = "promozione";
    public static final String TABLE_PREZZO_4 = "prezzo_4";

    public static final String TABLE_WISHLIST = "wishlist";
    /**
     * Public and never set by populateObject; its column is registered in populateFields but also
     * listed in getFieldsToSkip.
     */
    public Boolean wishlist;

    private String codice;
    private Integer stato;
    private Integer sponsor;
    private Integer ordine;
    private String um;
    /**
     * Kept as text rather than a number so it can hold the received string unchanged, including a
     * decimal comma, or the markers "i" and "N.S.".
     */
    private String prezzo;
    private String logo;
    private String link;
    private String fornitore;
    private String descrizione;
    private String codiceFornitore;
    private String descrizione_as;
    private Integer id_cataloghi;
    /**
     * Unlike prezzo, these three are copied straight from the row without any numeric check.
     */
    private String prezzo_2, prezzo_3, promozione;
    private String extra1, extra2, extra3, extra4, extra5, extra6, extra7, extra8, extra9;
    private Integer id_sottogruppi;
    private String prezzo_4;

    public String getCodice() { return codice; }
    public void setCodice(String codice) { this.codice = codice; }
    public Integer getStato() { return stato; }
    public void setStato(Integer stato) { this.stato = stato; }
    public Integer getSponsor() { return sponsor; }
    public void setSponsor(Integer sponsor) { this.sponsor = sponsor; }
    public Integer getOrdine() { return ordine; }
    public void setOrdine(Integer ordine) { this.ordine = ordine; }
    public String getUm() { return um; }
    public void setUm(String um) { this.um = um; }
    public String getPrezzo() { return prezzo; }
    public void setPrezzo(String prezzo) { this.prezzo = prezzo; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getFornitore() { return fornitore; }
    public void setFornitore(String fornitore) { this.fornitore = fornitore; }
    public String getDescrizione() { return descrizione; }
    public void setDescrizione(String descrizione) { this.descrizione = descrizione; }
    public String getCodiceFornitore() { return codiceFornitore; }
    public void setCodiceFornitore(String codiceFornitore) { this.codiceFornitore = codiceFornitore; }

    public Prodotti(){
        // Only the table name is set here; every column field stays null, since populateObject
        // fills a separate new instance.
        table_name = TABLE_NAME;
    }

    /**
     * Builds a new Prodotti rather than filling this one, so the receiver acts only as a parser.
     * campi[0] must be non-null because equals is called on it, index 1 is not read, and index 2
     * is parsed into id_remoto when non-null. A short row is read up to index 7 and so needs at
     * least 8 entries; a full row is read up to index 29 and needs at least 30.
     */
    @Override
    public Prodotti populateObject(String[] campi) {
        Prodotti el = new Prodotti();
        if (campi[2]!=null) {
            el.id_remoto = Controller.parseInt(campi[2]);
        }
        // Short rows carry only prices and ordering
        if(campi[0].equals("ProdottiShort")) {
            // The comma is swapped for a dot only for parsing, and the stored prezzo keeps the
            // original text. For "12,50" the parse sees "12.50" and gets 12.5, which is at least
            // 0, so prezzo becomes "12,50". For "-3" the value is below 0 and is not "i", so the
            // result is "N.S."; a null or empty entry also gives "N.S.".
            if (campi[4]!=null&&!campi[4].isEmpty()&&campi[4].length() > 0) {
                String price = campi[4];
                Double doublePrice = Controller.parseDouble(price.replace(",", "."));
                if (doublePrice != null && doublePrice >= 0) {
                    el.prezzo = price;
                } else {
                    // A value that fails the numeric check is still kept when it is the letter i
                    // in either case.
                    if (price != null && price.equalsIgnoreCase("i")) {
                        el.prezzo = price;
                    } else {
                        el.prezzo = "N.S.";
                    }
                }
            } else {
                el.prezzo = "N.S.";
            }
            // In the short layout ordine sits at index 3 and the prices at indices 4 to 7;
            // prezzo_2, prezzo_3 and prezzo_4 skip the check applied to prezzo, and a null entry
            // leaves its field null.
            if (campi[5]!=null) {
                el.prezzo_2 = campi[5];
            }
            if (campi[6]!=null) {
                el.prezzo_3 = campi[6];
            }
            if (campi[3]!=null) {
                el.ordine = Controller.parseInt(campi[3]);
            }
            if (campi[7]!=null) {
                el.prezzo_4 = campi[7];
            }
        } else {
            // Full layout: codice, descrizione and logo are copied as they are, even when null,
            // while ordine moves to index 6 and prezzo to index 7.
            el.codice = campi[3];
            el.descrizione = campi[4];
            el.logo = campi[5];
            if (campi[6]!=null) {
                el.ordine = Controller.parseInt(campi[6]);
            }
            // Same check as in the short branch: a non-negative number or "i" is kept as received,
            // and anything else becomes "N.S.".
            if (campi[7]!=null&&!campi[7].isEmpty()&&campi[7].length()>0) {
                String price = campi[7];
                Double doublePrice = Controller.parseDouble(price.replace(",", "."));
                if (doublePrice != null&&doublePrice>=0) {
                    el.prezzo = price;
                } else {
                    if (price!=null&&price.equalsIgnoreCase("i")) {
                        el.prezzo = price;
                    } else {
                        el.prezzo = "N.S.";
                    }
                }
            } else {
                el.prezzo = "N.S.";
            }
            // Indices 8 to 11 are plain text copies, so null entries stay null.
            el.link = campi[8];
            el.um = campi[9];
            el.codiceFornitore = campi[10];
            el.fornitore = campi[11];
            // Integer columns are parsed only when the entry is non-null; a missing value leaves
            // the field null instead of being passed to Controller.parseInt.
            if (campi[12]!=null){
                el.stato = Controller.parseInt(campi[12]);
            }
            if (campi[13]!=null){
                el.sponsor = Controller.parseInt(campi[13]);
            }
            if (campi[14]!=null) {
                el.descrizione_as = campi[14];
            }
            if (campi[15]!=null){
                el.id_cataloghi = Controller.parseInt(campi[15]);
            }
            if (campi[16]!=null) {
                el.prezzo_2 = campi[16];
            }
            if (campi[17]!=null) {
                el.prezzo_3 = campi[17];
            }
            if (campi[18]!=null) {
                el.promozione = campi[18];
            }

            if (campi[19]!=null){
                el.id_sottogruppi = Controller.parseInt(campi[19]);
            }
            // The extras at indices 20 to 28 are copied raw. prezzo_4 comes last at index 29,
            // whereas the short layout carries it at index 7.
            el.extra1 = campi[20];
            el.extra2 = campi[21];
            el.extra3 = campi[22];
            el.extra4 = campi[23];
            el.extra5 = campi[24];
            el.extra6 = campi[25];
            el.extra7 = campi[26];
            el.extra8 = campi[27];
            el.extra9 = campi[28];
            el.prezzo_4 = campi[29];
        }
        return el;
    }

    @Override
    public void populateFields() {
        // The base class registers its columns first, then each name and SQL type pair is appended
        // to the list Controller keeps for Prodotti.class.
        super.populateFields();
        // id is the local autoincrement key, while id_remoto holds the number parsed from index 2
        // of each row.
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_ID, "integer primary key autoincrement not null"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_ID_REMOTO, "integer"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_CODICE, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_CODICE_FORNITORE, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_DESCRIZIONE, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_FORNITORE, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_LINK, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_LOGO, "text"});
        // Prices are text columns, matching the String fields, so markers such as "N.S." fit
        // alongside numeric strings.
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_PREZZO, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_UM, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_ORDINE, "integer"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_SPONSOR, "integer"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_STATO, "integer"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_DESCRIZIONE_AS, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_PREZZO_2, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_PREZZO_3, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_PROMOZIONE, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_ID_CATALOGHI, "integer"});
        // wishlist gets an integer column here even though getFieldsToSkip leaves it out of
        // reading and storing.
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_WISHLIST, "integer"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_EXTRA1, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_EXTRA2, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_EXTRA3, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_EXTRA4, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_EXTRA5, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_EXTRA6, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_EXTRA7, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_EXTRA8, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_EXTRA9, "text"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_ID_SOTTOGRUPPI, "integer"});
        Controller.getFieldsStrings(Prodotti.class).add(new String[]{TABLE_PREZZO_4, "text"});
    }

    /**
     * Skip some fields reading and storing in database
     */
    @Override
    protected Set<String> getFieldsToSkip() {
        // Starts from the base class's set so its skips still apply, then adds wishlist.
        Set<String> set = super.getFieldsToSkip();
        set.add(TABLE_WISHLIST);
        return set;
    }
}
