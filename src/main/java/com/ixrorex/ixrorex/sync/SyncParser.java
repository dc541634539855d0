/*
 * Turns one sync row into a Command: the first field picks a prototype CosmoElement from a
 * table-name map, that prototype's populateObject builds the element from all the fields, and the
 * second field picks insert, delete or update. The map is filled once in the constructor and only
 * read afterwards, so one parser instance serves every row of a sync.
 */
package com.ixrorex.ixrorex.sync;

import android.app.Activity;

import com.ixrorex.ixrorex.db.OSDBWrapper;
import com.ixrorex.ixrorex.model.Banner;
import com.ixrorex.ixrorex.model.Cataloghi;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.model.Gruppi;
import com.ixrorex.ixrorex.model.Keywords;
import com.ixrorex.ixrorex.model.Prodotti;
import com.ixrorex.ixrorex.model.ProdottiShort;
import com.ixrorex.ixrorex.model.Sottogruppi;
import com.ixrorex.ixrorex.model.paginae.Categorie;
import com.ixrorex.ixrorex.model.paginae.Documenti;
import com.ixrorex.ixrorex.model.paginae.Pagine;
import com.ixrorex.ixrorex.model.paginae.Pagine2Documenti;
import com.ixrorex.ixrorex.model.paginae.Pubblicazioni;

import java.util.HashMap;

public class SyncParser implements IParser {

	final OSDBWrapper wrapper;
	/**
	 * Keys must match the first field of a row exactly, including case, e.g. "Prodottishort"
	 * rather than "ProdottiShort".
	 */
	final HashMap<String,CosmoElement> map;
	
	public SyncParser(OSDBWrapper wrapper) {
		
		this.wrapper = wrapper;
		map = new HashMap<String,CosmoElement>();
		
		map.put("Prodotti", new Prodotti());
        map.put("Prodottishort", new ProdottiShort());
		map.put("Banner", new Banner());
		map.put("Config", new Config());
		map.put("Keywords", new Keywords());
		map.put("Cataloghi", new Cataloghi());
		
		map.put("Categorie", new Categorie());
		
		map.put("Pubblicazioni", new Pubblicazioni());
		map.put("Pagine", new Pagine());
		map.put("Pagine2Documenti", new Pagine2Documenti());
		map.put("Documenti", new Documenti());
		
		map.put("Gruppi", new Gruppi());
		map.put("Sottogruppi", new Sottogruppi());
	}
	
	@Override
	public Command parse(String row, Activity activity) {
		
		// The -1 limit keeps trailing empty fields, so "Banner||upd||" splits into three fields
		// with an empty last one instead of two.
		String campi[] = row.split("\\|\\|",-1);
		Command cmd = null;
			CosmoElement element = map.get(campi[0]);
			CosmoElement new_element = null;
			if (element != null) {
				try {
					// A populate failure drops the whole row by returning null; a table name
					// absent from the map leaves new_element null and a command is still built
					// around it.
					new_element = element.populateObject(campi);
				} catch (Exception e) {
					System.out.println("Campi:" + row + "/nERRORE:" + e.toString());
					e.printStackTrace();
					return null;
				}
			}
			// A verb other than ins, del or upd leaves cmd null.
			if (campi[1].equals(insCmd)) {
				cmd = new InsertCommand(new_element);
			} else if (campi[1].equals(delCmd)) {
				cmd = new DeleteCommand(new_element);
			} else if (campi[1].equals(updCmd)) {
				cmd = new UpdateCommand(new_element);
			}
		return cmd;
	}

    static final String insCmd = "ins";
    static final String delCmd = "del";
    static final String updCmd = "upd";

    // mappatura ordini
    public static HashMap<Integer,Integer> map_ordini;


}
