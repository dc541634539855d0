/*
 * Reads only the price and ordering columns of the product table into a small object, applying a
 * non-negative price check like the one in Prodotti. populateFields registers just those columns
 * with Controller, and populateObject returns a new instance built from fixed row indices.
 */
package com.ixrorex.ixrorex.model;

import com.ixrorex.ixrorex.sync.Controller;

/**
 * A lighter view of the same Prodotti table. Besides id_remoto, it reads only prezzo, ordine,
 * prezzo_2, prezzo_3 and, when the row carries it, prezzo_4.
 */
public class ProdottiShort extends CosmoElement{
	
	public static final String TABLE_NAME = "Prodotti";
	public static final String TABLE_PREZZO = "prezzo";
	public static final String TABLE_ORDINE = "ordine";
    public static final String TABLE_PREZZO_2 = "prezzo_2";
    public static final String TABLE_PREZZO_3 = "prezzo_3";
    public static final String TABLE_PREZZO_4 = "prezzo_4";

	
	private String prezzo;
	private Integer ordine;
    private String prezzo_2, prezzo_3;
    private String prezzo_4;
	
	public ProdottiShort() {
		table_name = TABLE_NAME;
	}

	@Override
	public ProdottiShort populateObject(String[] campi) {
		// Reads indices 2 to 7, so each row needs at least 7 entries; index 7 is read when present.
		ProdottiShort el = new ProdottiShort();
		// Index 2 becomes id_remoto when non-null. Index 1 is not read, and unlike Prodotti,
		// campi[0] is not inspected.
		if(campi[2]!=null) {
			el.id_remoto = Controller.parseInt(campi[2]);
		}
		// Unlike Prodotti, a price of "i" is not kept: anything that does not parse to a value of
		// at least 0 becomes "N.S.". So "i" and "-1" both store "N.S.", while "4,5" is stored as
		// "4,5".
		if (campi[4]!=null&&!campi[4].isEmpty()&&campi[4].length() > 0) {
			String price = campi[4];
			Double doublePrice = Controller.parseDouble(price.replace(",", "."));
			if (doublePrice != null&&doublePrice>=0) {
				el.prezzo = price;
			} else {
				el.prezzo = "N.S.";
			}
		} else {
			el.prezzo = "N.S.";
		}
        if (campi[5]!=null) {
            el.prezzo_2 = campi[5];
        }
        if (campi[6]!=null) {
            el.prezzo_3 = campi[6];
        }
        // The length test lets rows of exactly 7 entries through, leaving prezzo_4 null.
        if (campi.length > 7 && campi[7]!=null) {
            el.prezzo_4 = campi[7];
        }
		if(campi[3]!=null) {
			el.ordine = Controller.parseInt(campi[3]);
		}
		return el;
	}

	@Override
	public void populateFields() {
		super.populateFields();
		// Registers only id, id_remoto and the price and ordering columns, in the list Controller
		// keeps for ProdottiShort.class.
		Controller.getFieldsStrings(ProdottiShort.class).add(new String[]{TABLE_ID, "integer primary key autoincrement not null"});
		Controller.getFieldsStrings(ProdottiShort.class).add(new String[]{TABLE_ID_REMOTO, "integer"});
		Controller.getFieldsStrings(ProdottiShort.class).add(new String[]{TABLE_PREZZO, "text"});
		Controller.getFieldsStrings(ProdottiShort.class).add(new String[]{TABLE_ORDINE, "integer"});
        Controller.getFieldsStrings(ProdottiShort.class).add(new String[]{TABLE_PREZZO_2, "text"});
        Controller.getFieldsStrings(ProdottiShort.class).add(new String[]{TABLE_PREZZO_3, "text"});
        Controller.getFieldsStrings(ProdottiShort.class).add(new String[]{TABLE_PREZZO_4, "text"});
	}
}
