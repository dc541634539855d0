/*
 * Wraps the SQLite database held by an OSDBManagerV4 with generic row operations on CosmoElement
 * objects. Each object supplies its own table name, id column, id_remoto column and ContentValues.
 * Local edits go through insertElement, updateElement and deleteElement, keyed by the local id.
 * The sync paths match rows by id_remoto and can work on a slice of an array inside one
 * transaction. insertElementGruppo keeps a static id_remoto-to-_id map for one table at a time,
 * and deleteAll clears it. The read helpers run a query, turn each cursor row into a model object
 * through populateObjectFromCursor, and close the cursor before returning.
 */
package com.ixrorex.ixrorex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.ixrorex.ixrorex.model.Banner;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.model.Keywords;
import com.ixrorex.ixrorex.model.Prodotti;
import com.ixrorex.ixrorex.model.paginae.Categorie;
import com.ixrorex.ixrorex.model.paginae.Documenti;
import com.ixrorex.ixrorex.model.paginae.Pagine;
import com.ixrorex.ixrorex.model.paginae.Pagine2Documenti;
import com.ixrorex.ixrorex.model.paginae.Pubblicazioni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is the base for running all the SQL commands found in the
 * different Wrappers
 */

public class OSDBWrapper implements SyncWrapper {

    public final String TAG = "OSDBWrapper";

    /**
     * Every method here dereferences manager.db, so the manager and its database handle have to be
     * set before any call.
     */
    public OSDBManagerV4 manager;

    public OSDBWrapper(OSDBManagerV4 manager) {
	this.manager = manager;
    }

    /**
     * Inserts one row and, on success, writes the new row id back into element.id, so later
     * updateElement, deleteElement or insertOrUpdate calls can find it. SQLiteDatabase.insert
     * returns -1 on failure, which leaves element.id as it was and gives false.
     */
    public boolean insertElement(CosmoElement element) {
	long id;
	boolean result = false;

	if (element.table_name.equals("Config")){
	    ContentValues c =  element.getContentValues(false);
	    c.remove("idAzienda");
	}

	id = manager.db.insert(getTableName(element), null, getContentValues(element, true, false));

	if (id != -1) {
	    element.id = id;
	    result = true;
	}

	return result;
    }

    /**
     * Matches on the local id column and returns true when at least one row changed. An element
     * whose id never came from an insert matches nothing and gives false.
     */
    public boolean updateElement(CosmoElement element) {

	String where = getIdColumnName(element) + " = " + element.id;
	return manager.db.update(getTableName(element), getContentValues(element, false, false), where, null) > 0;
    }

    /**
     * Success means exactly one row removed, so 0 rows (not found) and 2 or more rows both give
     * false.
     */
    public boolean deleteElement(CosmoElement element) {

	int rows = manager.db.delete(getTableName(element), getIdColumnName(element) + " = " + element.id, null);
	return (rows == 1);
    }
    
    /**
     * Takes a caller-built WHERE clause for any table. As in deleteElement, only exactly one
     * deleted row counts as success.
     */
    public boolean removeElement(String where, String table_name){

	int rows = manager.db.delete(table_name,where, null);
	return (rows == 1);
    }

    /**
     * The &= keeps the loop going after a failure, so every element is still attempted. The result
     * is false if any single insert failed, e.g. true, false, true gives false.
     */
    public boolean insertElements(CosmoElement[] elements) {
	boolean success = true;

	for (CosmoElement element : elements) {
	    success &= insertElement(element);
	}

	return success;
    }

    /**
     * Same accumulation as insertElements: all elements are attempted and one failed update makes
     * the result false.
     */
    public boolean updateElements(CosmoElement[] elements) {
	boolean success = true;

	for (CosmoElement element : elements) {
	    success &= updateElement(element);
	}

	return success;
    }

    /**
     * Same accumulation again. An element whose delete removes zero or several rows turns the
     * result false.
     */
    public boolean deleteElements(CosmoElement[] elements) {
	boolean success = true;

	for (CosmoElement element : elements) {
	    success &= deleteElement(element);
	}

	return success;
    }

    /**
     * Empties the element's whole table and returns how many rows were removed.
     */
    public int deleteAll(CosmoElement element) {

	int k = manager.db.delete(getTableName(element), null, null);

	// For a table declared with AUTOINCREMENT, dropping its SQLITE_SEQUENCE entry restarts
	// numbering, so the next insert gets id 1 instead of continuing after the deleted rows.
	manager.db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + getTableName(element) + "'");
	// the cached id_remoto pairs of insertElementGruppo no longer hold
	idRemotoToId = null;

	return k;
    }

    /**
     * Clears each listed element's table in turn and sums the deleted row counts. The sequence
     * table and the static map are left alone here.
     */
    public boolean deleteAllElement(ArrayList <CosmoElement>element) {

	int k = 0;

	for(CosmoElement c:element)
	    k+=manager.db.delete(getTableName(c), null, null);

	if (k < 0) {
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * Subclasses can override this to shape the values. In this version the insert flag is not
     * consulted and only sync reaches the element.
     */
    protected ContentValues getContentValues(CosmoElement element, boolean insert, boolean sync) {

	return element.getContentValues(sync);

    }

    /**
     * These protected getters read the names the element carries, so a subclass can override them
     * to target other tables or columns.
     */
    protected String getTableName(CosmoElement element) {
	return element.table_name;
    }


    protected String getIdColumnName(CosmoElement element) {
	return element.id_name;
    }

    protected String getIdRemotoColumnName(CosmoElement element){
	return element.id_remoto_name;
    }

    /**
     * Reads the highest existing id_remoto and adds 1. With 41 as the highest it returns 42, and
     * an empty table gives 1. Any exception after the query has run also yields 1.
     */
    public int getNewIdRemoto(CosmoElement el) {

	int lastid_remoto, newid_remoto;

	// The whole table is sorted only to read its first row. The cursor is closed on each branch,
	// including the catch.
	String sql = "SELECT * FROM "+el.table_name + " ORDER BY id_remoto DESC";
	Cursor c = manager.db.rawQuery(sql, null);
	try{
	    if (c.getCount() > 0) {

		c.moveToFirst();
		lastid_remoto = c.getInt(c.getColumnIndex("id_remoto"));
		newid_remoto = lastid_remoto + 1;
		c.close();

	    } else {

		newid_remoto = 1;
		c.close();
	    }
	}catch(Exception e){
	    if(c!=null)
		c.close();
	    newid_remoto = 1;
	}

	return newid_remoto;
    }

    /**
     * Static, so all instances share one cache. It is filled by insertElementGruppo for the table
     * named in currentType and nulled by deleteAll.
     */
    public static HashMap<String,String> idRemotoToId;
    public static String currentType;
    public static final String format = "yyyy-MM-dd HH:mm:ss";

    @Override
    public CosmoElement insertElementGruppo(CosmoElement oggSincr, boolean arrivonTutti, Integer arrivato, int strCont,
            CosmoElement[] lista) {

        // Rows lista[arrivato] up to strCont - 1 are written, and only when arrivonTutti is true.
        // idRemotoToId maps id_remoto to _id for the table in currentType. Both are static, so the map
        // is reused across calls and rebuilt only when the table name changes. lista[arrivato]
        // must exist, because it picks the table.
        if (arrivonTutti) {
        	// cache the id_remoto -> _id pairs of the current table to detect rows already present
        	if(currentType==null || idRemotoToId==null || !currentType.equals(getTableName(lista[arrivato]))){
	           	// Loads every _id/id_remoto pair of the table once, so the loop can spot existing
	           	// rows without a query per row. Rows inserted by the loop are not added to the
	           	// map, so an id_remoto repeated later in the same batch goes to insertOrThrow
	           	// again.
	           	idRemotoToId = new HashMap<String,String>();
	           	currentType = getTableName(lista[arrivato]);
	           	Cursor co = manager.db.query(
	                        getTableName(lista[arrivato]), new String[] { "_id", "id_remoto" }, null, null, null, null, null,
	                        null);
	            	System.out.println("faccio query "+getTableName(lista[arrivato]));
	           	while(co.moveToNext()){
	           	    
	           	    idRemotoToId.put(co.getString(co.getColumnIndex("id_remoto")),co.getString(co.getColumnIndex("_id")));
	           	}
	           	co.close();
                 }
        	// Joins a transaction the caller already opened instead of beginning another. Without
        	// one, SQLite would commit each insert separately.
        	if(!manager.db.inTransaction()){
        	    manager.db.beginTransaction();
        	}
            	Boolean doppio;
            	ContentValues c;
        	// With arrivato 3 and strCont 7, the loop writes lista[3] through lista[6].
        	for (int i = arrivato; i < strCont; i++) {
        	    try {
        		c = getContentValues(lista[i], true,true);
        		doppio = false;

        		// A row whose id_remoto is already in the map is updated in place; any other row
        		// goes through insertOrThrow. A row that throws is logged and skipped, and the loop moves on
        		// to the next one.
        		if (idRemotoToId.get(c.getAsString("id_remoto")) != null) {
        		    doppio = true;
        		}
        		if(c!=null && c.size()!=0)
        		    if (doppio) {
        			manager.db.update(getTableName(lista[i]), c, "id_remoto = " + c.getAsString("id_remoto"), null);
        		    } else {
        			manager.db.insertOrThrow(getTableName(lista[i]), null, c);
        		    }
        	    }
        	    catch(Exception e){
        		Log.e("Errore insert", e.getMessage()+"***"+e.getStackTrace());
        	    }
        	}
        	// Marks the batch successful even when the catch skipped some rows, so the rows that
        	// did succeed are committed.
        	manager.db.setTransactionSuccessful();
            }
            // Ends any open transaction, including one the caller began. This also happens when
            // arrivonTutti is false and nothing was written.
            if(manager.db.inTransaction())
        	manager.db.endTransaction();
            	
            // oggSincr is returned as it came in; none of the three batch methods reads or changes
            // it.
            return oggSincr;
    }

    @Override
    public CosmoElement updateElementGruppo(CosmoElement oggSincr, boolean arrivonTutti, Integer arrivato, int strCont,
            CosmoElement[] lista) {
	// Each row in the slice is upserted: it is first updated by id_remoto, and n == 0 (no match)
	// switches to an insert. When arrivonTutti is false nothing runs, and no transaction is
	// touched.
	if (arrivonTutti) {
	    if(!manager.db.inTransaction()){
		manager.db.beginTransaction();
	    }
	    for (int i = arrivato; i < strCont; i++) {
		try {
		    ContentValues c = getContentValues(lista[i], false,true);
		    int n = manager.db.update(getTableName(lista[i]), c, "id_remoto = " + c.getAsString("id_remoto"), null);
		    if (n == 0) {
			// Plain insert returns -1 on failure instead of throwing, so a failed insert here is
			// neither logged nor caught.
			manager.db.insert(getTableName(lista[i]), null, c);
		    }
		}
		catch(Exception e){
		    Log.e("Errore update", e.getMessage()+"***"+e.getStackTrace());
		}
	    }
	    // Commits whatever succeeded even if the catch skipped rows, then ends the transaction,
	    // including one the caller opened.
	    manager.db.setTransactionSuccessful();
	    if(manager.db.inTransaction()){
		manager.db.endTransaction();
	    }
	}
	return oggSincr;

    }

    @Override
    public CosmoElement deleteElementGruppo(CosmoElement oggSincr, boolean arrivonTutti, Integer arrivato, int strCont,
            CosmoElement[] lista) {
	// Deletes each row of the slice by its id_remoto. Exceptions are swallowed so the loop carries
	// on, and no transaction wraps these deletes.
	if (arrivonTutti) {
	    for (int i = arrivato; i < strCont; i++) {
		try{
		    manager.db.delete(getTableName(lista[i]), "id_remoto =" + lista[i].id_remoto, null);
		}
		catch(Exception e){

		}
	    }
	}
	return oggSincr;
    }

    /**
     * An id of -1 marks an element not yet stored. insertElement replaces it with the new row id,
     * so a second call updates the row instead of inserting a duplicate.
     */
    public boolean insertOrUpdate(CosmoElement element) {
	if (element.id == -1) {
	    return insertElement(element);
	} else {
	    return updateElement(element);
	}
    }

    @Override
    public boolean insertElementSync(CosmoElement element) {
	// Sync inserts take the same path as local ones, so they also set element.id.
	return insertElement(element);
    }

    @Override
    public boolean updateElementSync(CosmoElement element) {

	// Matches on id_remoto instead of the local id, so the row is found even when element.id was
	// never set. Returns true if any row changed.
	String where = "id_remoto = " + element.id_remoto;
	return manager.db.update(getTableName(element), getContentValues(element, false,true), where, null) > 0;
    }

    @Override
    public boolean deleteElementSync(CosmoElement element) {

	String where = "id_remoto = " + element.id_remoto;
	// As in deleteElement, only exactly one removed row counts as success.
	int rows = manager.db.delete(getTableName(element), where, null);
	return (rows == 1);
    }


    /**
     * Runs raw SQL with no bound arguments. The caller owns the returned cursor and has to close
     * it.
     */
    public Cursor execQuery(String query){
	return manager.db.rawQuery(query,null);
    }

    /**
     * The limit of "1" means the count is 0 or 1. A count of 0 gives null, and a found row gets
     * el.id set to the requested id.
     */
    public CosmoElement getElement(CosmoElement element,long id){
	CosmoElement el = null;
	Cursor c = manager.db.query(
		element.table_name,
		new String [] {"*"}, 
		element.id_name + " = " + id,
		null,
		null, null, null,
		"1");

	if(c.getCount()==1) {
	    c.moveToFirst();
	    el = element.populateObjectFromCursor(c);
	    el.id = id;
	}
	c.close();
	return el;

    }
    
    /**
     * Same lookup as getElement, but keyed on the element's id_remoto column. The local id is read
     * back from the row.
     */
    public CosmoElement getElementByIDRemoto(CosmoElement element,long idremoto){
	CosmoElement el = null;
	Cursor c = manager.db.query(
		element.table_name,
		new String [] {"*"}, 
		element.id_remoto_name + " = " + idremoto,
		null,
		null, null, null,
		"1");
	
	if(c.getCount()==1) {
	    c.moveToFirst();
	    el = element.populateObjectFromCursor(c);
	    el.id = c.getLong(c.getColumnIndex(Prodotti.TABLE_ID));
	}
	c.close();
	return el;

    }


    public ArrayList<Config> getConfigArray(){

	// With distinct set and all columns selected, only fully identical rows are merged. The other
	// getArray queries behave the same way.
	Cursor cursor = manager.db.query(true, new Config().table_name, new String[] {"*"} , 
		null, null, null, null, null, null);

	return makeConfigArrayFromCursor(cursor);
    }

    /**
     * where and order are raw SQL fragments, and null means no filter or no ordering. The table
     * name comes from the caller, not from Prodotti.
     */
    public ArrayList<Prodotti> getArrayWhereOrder_Prodotti(String where, String order, String table){

	Cursor cursor = manager.db.query(true, table, new String[] {"*"} , 
		where, null, null, null, order, null);

	return makeProdottiArrayFromCursor(cursor);
    }

    /**
     * Returns local id mapped to logo link instead of full objects, built by
     * makeProdottiIdLogoLinksMapFromCursor.
     */
    public Map<Long, String> getMapProdottiIdLogo(String where, String order, String table){

	Cursor cursor = manager.db.query(true, table, new String[] {"*"} , 
		where, null, null, null, order, null);

	return makeProdottiIdLogoLinksMapFromCursor(cursor);
    }

    public ArrayList<Banner> getArrayWhereOrder_Banner(String where, String order, String table){

	Cursor cursor = manager.db.query(true, table, new String[] {"*"} , 
		where, null, null, null, order, null);

	return makeBannerArrayFromCursor(cursor);
    }
    
    public ArrayList<Keywords> getArrayWhereOrder_Keywords(String where, String order, String table){

  	Cursor cursor = manager.db.query(true, table, new String[] {"*"} , 
  		where, null, null, null, order, null);

  	return makeKeywordsArrayFromCursor(cursor);
      }


    /**
     * Turns every cursor row into a Prodotti with its local id set, using one Prodotti as the
     * prototype for populateObjectFromCursor. The cursor is closed here, so callers must not reuse
     * it. An empty cursor gives an empty list.
     */
    public ArrayList<Prodotti> makeProdottiArrayFromCursor(Cursor cursor){

	ArrayList<Prodotti> array = new ArrayList<Prodotti>(cursor.getCount());
	if(cursor.getCount()>0){
	    cursor.moveToFirst();
	    Prodotti element = new Prodotti();
	    do{
		Prodotti el = (Prodotti) element.populateObjectFromCursor(cursor);
		el.id = cursor.getLong(cursor.getColumnIndex(Prodotti.TABLE_ID));
		array.add(el); 


	    } while (cursor.moveToNext());
	}
	cursor.close();
	return array;

    }

    /**
     * Keys each entry by the row's local id and stores getLogo() of the populated product. Like
     * the list builders, it closes the cursor.
     */
    public Map <Long, String>makeProdottiIdLogoLinksMapFromCursor(Cursor cursor){

	Map <Long, String> logoLink = new HashMap<Long, String>(cursor.getCount());
	if(cursor.getCount()>0){
	    cursor.moveToFirst();
	    Prodotti element = new Prodotti();
	    do{
		Prodotti el = (Prodotti) element.populateObjectFromCursor(cursor);
		logoLink.put(cursor.getLong(cursor.getColumnIndex(Prodotti.TABLE_ID)), el.getLogo()); 


	    } while (cursor.moveToNext());
	}
	cursor.close();
	return logoLink;

    }


    /**
     * Same pattern as makeProdottiArrayFromCursor for Banner rows, including closing the cursor.
     */
    public ArrayList<Banner> makeBannerArrayFromCursor(Cursor cursor){

	ArrayList<Banner> array = new ArrayList<Banner>(cursor.getCount());
	if(cursor.getCount()>0){
	    cursor.moveToFirst();
	    Banner element = new Banner();
	    do{
		Banner el = (Banner) element.populateObjectFromCursor(cursor);
		el.id = cursor.getLong(cursor.getColumnIndex(Banner.TABLE_ID));
		array.add(el); 


	    } while (cursor.moveToNext());
	}
	cursor.close();
	return array;

    }


    /**
     * Same pattern for Keywords rows; the cursor is closed on return.
     */
    public ArrayList<Keywords> makeKeywordsArrayFromCursor(Cursor cursor){

    	ArrayList<Keywords> array = new ArrayList<Keywords>(cursor.getCount());
    	if(cursor.getCount()>0){
    	    cursor.moveToFirst();
    	    Keywords element = new Keywords();
    	    do{
    		Keywords el = (Keywords) element.populateObjectFromCursor(cursor);
    		el.id = cursor.getLong(cursor.getColumnIndex(Keywords.TABLE_ID));
    		array.add(el); 


    	    } while (cursor.moveToNext());
    	}
    	cursor.close();
    	return array;

        }
    
    
    /**
     * Same pattern for Config rows; the cursor is closed on return.
     */
    public ArrayList<Config> makeConfigArrayFromCursor(Cursor cursor){

	ArrayList<Config> array = new ArrayList<Config>(cursor.getCount());
	if(cursor.getCount()>0){
	    cursor.moveToFirst();
	    Config element = new Config();
	    do{
		Config el = (Config) element.populateObjectFromCursor(cursor);
		el.id = cursor.getLong(cursor.getColumnIndex(Config.TABLE_ID));
		array.add(el); 


	    } while (cursor.moveToNext());
	}
	cursor.close();
	return array;

    }

    /**
     * Unlike the getArray methods, this hands back the open cursor, so the caller must close it.
     */
    public Cursor getCursorWhereOrder(String where, String order, String table){
	System.out.println("table: "+table);
	Cursor cursor = manager.db.query(true, table, new String [] {"*"}, where, null, null, null, order, null);
	return cursor;
    }

    public void saveConfLastSync(String date){

	// There is no WHERE clause, so every Config row gets the new date. The date is bound as a
	// parameter rather than concatenated into the SQL.
	String up = "UPDATE "+new Config().table_name+" SET "+Config.TABLE_LASTSYNC+" = ?;";

	manager.db.execSQL(up, new Object[] {date});

    }

    public void saveConfLastCheck(String date){

	// Same as saveConfLastSync, but for the last-check column, and it also applies to every Config
	// row.
	String up = "UPDATE "+new Config().table_name+" SET "+Config.TABLE_LASTCHECK+" = ?;";

	manager.db.execSQL(up, new Object[] {date});

    }

    /**
     * Same list-building pattern for Categorie; the cursor is closed on return.
     */
    public ArrayList<Categorie> makeCategorieArrayFromCursor(Cursor cursor){

	ArrayList<Categorie> array = new ArrayList<Categorie>(cursor.getCount());
	if(cursor.getCount()>0){
	    cursor.moveToFirst();
	    Categorie element = new Categorie();
	    do{
		Categorie el = (Categorie) element.populateObjectFromCursor(cursor);
		el.id = cursor.getLong(cursor.getColumnIndex(Categorie.TABLE_ID));		
		array.add(el); 

	    } while (cursor.moveToNext());
	}
	cursor.close();
	return array;

    }

    public ArrayList<Categorie> getAllCategorie(){

	// Categories ordered by their ordine column; the null where returns them all.
	Cursor c = getCursorWhereOrder(null,Categorie.TABLE_ORDINE, new Categorie().table_name);

	return makeCategorieArrayFromCursor(c);

    }

    /**
     * All publication queries pass through here and are sorted by the ordine column.
     */
    private ArrayList<Pubblicazioni> getPubblicazioni(String where) {

	Cursor cursor = manager.db.query(true, new Pubblicazioni().table_name, new String[] {"*"} , 
		where, null, null, null,Pubblicazioni.TABLE_ORDINE, null);

	return makePubblicazioniArrayFromCursor(cursor);
    }

    private ArrayList<Pubblicazioni> makePubblicazioniArrayFromCursor(
	    Cursor cursor) {
	ArrayList<Pubblicazioni> array = new ArrayList<Pubblicazioni>();
	if(cursor.getCount()>0){
	    cursor.moveToFirst();
	    Pubblicazioni element = new Pubblicazioni();
	    do{
		Pubblicazioni el = (Pubblicazioni) element.populateObjectFromCursor(cursor);
		el.id = cursor.getLong(cursor.getColumnIndex(Pubblicazioni.TABLE_ID));		
		array.add(el); 

	    } while (cursor.moveToNext());
	}
	cursor.close();

	return array;
    }

    public ArrayList<Pubblicazioni> getPubblicazioniOfCategory(int cidCategoria) {

	// Selects publications whose category column equals cidCategoria.
	String where = Pubblicazioni.TABLE_ID_CATEGORIA +" = "+cidCategoria;
	return getPubblicazioni(where);
    }

    /**
     * Returns null when no publication has this id_remoto.
     */
    public Pubblicazioni getPubblicazione(int cid) {

	String where = Pubblicazioni.TABLE_ID_REMOTO +" = "+cid;
	ArrayList<Pubblicazioni> found = getPubblicazioni(where);
	// With several matches, the first one in ordine order is returned.
	return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Counts rows by loading the whole table into a cursor and reading its size.
     */
    public int getNum(CosmoElement element){
	Cursor c = manager.db.query(element.table_name,new String[] {"*"},null,null,null,null,null,null);
	int n = c.getCount();
	c.close();
	return n;

    }

    public ArrayList<Pubblicazioni> getAllPubblicazioni() {

	return getPubblicazioni(null);
    }

    /**
     * limite is passed as the SQL LIMIT text, e.g. "10". Null returns every page of the
     * publication, ordered by ordine.
     */
    public ArrayList<Pagine> getPaginePubblicazione(Integer cid_pubblicazione, String limite) {

	Cursor cursor = manager.db.query(true, new Pagine().table_name, new String[] {"*"} , 
		Pagine.TABLE_ID_PUBBLICAZIONI+" = "+ cid_pubblicazione, null, null, null, Pagine.TABLE_ORDINE, limite);

	return makePagineArrayFromCursor(cursor);
    }

    public ArrayList<Pagine> getAllPagine() {

	Cursor cursor = manager.db.query(true, new Pagine().table_name, new String[] {"*"},
		null, null, null, null,Pagine.TABLE_ORDINE, null);

	return makePagineArrayFromCursor(cursor);
    }

    /**
     * Same list-building pattern for Pagine, closing the cursor before returning.
     */
    private ArrayList<Pagine> makePagineArrayFromCursor(Cursor cursor) {
	ArrayList<Pagine> array = new ArrayList<Pagine>();
	if(cursor.getCount()>0){
	    cursor.moveToFirst();
	    Pagine element = new Pagine();
	    do{
		Pagine el = (Pagine) element.populateObjectFromCursor(cursor);
		el.id = cursor.getLong(cursor.getColumnIndex(Pubblicazioni.TABLE_ID));		
		array.add(el); 

	    } while (cursor.moveToNext());
	}
	cursor.close();

	return array;
    }

    /**
     * Looks up by id_remoto and sets id_remoto on the result. id stays whatever
     * populateObjectFromCursor gave it.
     */
    public CosmoElement getElementByCid(CosmoElement element,int cid){
	CosmoElement ptrEl  = null;
	
	Cursor c = manager.db.query(
		element.table_name,
		new String [] {"*"},
		element.id_remoto_name +" = "+cid,
		null, null, null, null, "1");



	int n = c.getCount();
	if(n == 1){
	    c.moveToFirst();
	    ptrEl = element.populateObjectFromCursor(c);
	    ptrEl.id_remoto = cid;
	}
	
	c.close();

	return ptrEl;
    }

    public ArrayList<Documenti> getAllDocumenti() {

	// All documents ordered by the ordine column.
	Cursor c = manager.db.query(true, new Documenti().table_name, new String [] {"*"},null,null,null,null,Documenti.TABLE_ORDINE, null);

	return makeDocumentiArrayFromCursor(c);
    }

    private ArrayList<Documenti> makeDocumentiArrayFromCursor(Cursor cursor) {

	ArrayList<Documenti> array = new ArrayList<Documenti>();
	if(cursor.getCount()>0){
	    cursor.moveToFirst();
	    Documenti documento = new Documenti();
	    do{
		Documenti el = (Documenti) documento.populateObjectFromCursor(cursor);
		el.id = cursor.getLong(cursor.getColumnIndex(Pubblicazioni.TABLE_ID));		
		array.add(el); 

	    } while (cursor.moveToNext());
	}
	cursor.close();

	return array;
    }

    public ArrayList<Pagine2Documenti> getPagine2Documenti_unaPagina(int cid_pagina){

	// Returns the link rows for one page without any ordering.
	Cursor cursor = manager.db.query(true, new Pagine2Documenti().table_name, new String[] {"*"} , 
		Pagine2Documenti.TABLE_ID_PAGINE+"="+cid_pagina, null, null, null,null, null);

	return makePagine2DocumentiArrayFromCursor(cursor);
    }

    private ArrayList<Pagine2Documenti> makePagine2DocumentiArrayFromCursor(Cursor cursor) {
	ArrayList<Pagine2Documenti> array = new ArrayList<Pagine2Documenti>();
	if(cursor.getCount()>0){
	    cursor.moveToFirst();
	    Pagine2Documenti elemento = new Pagine2Documenti();
	    do{
		Pagine2Documenti el = (Pagine2Documenti) elemento.populateObjectFromCursor(cursor);
		el.id = cursor.getLong(cursor.getColumnIndex(Pubblicazioni.TABLE_ID));		
		array.add(el); 

	    } while (cursor.moveToNext());
	}
	cursor.close();

	return array;
    }

    /**
     * Runs one query per link and appends matches in link order. A link with no matching document
     * adds nothing, and a document linked twice appears twice.
     */
    public ArrayList<Documenti> getDocumentPag(ArrayList<Pagine2Documenti> docP) {
	ArrayList<Documenti> docs = new ArrayList<Documenti>();

	for(Pagine2Documenti p2d:docP){
	    int cid = p2d.id_documenti;
	    Cursor c = manager.db.query(true, new Documenti().table_name, new String [] {"*"} , Documenti.TABLE_ID_REMOTO +"="+cid, null, null, null, null, null);

	    addDocumentArrayFromCursor(c, docs);
	}

	return docs;
    }

    /**
     * Appends to the caller's list instead of returning a new one, then closes the cursor.
     */
    private void addDocumentArrayFromCursor(Cursor cursor,ArrayList<Documenti> docs) {

	if(cursor.getCount()>0){
	    cursor.moveToFirst();
	    Documenti elemento = new Documenti();
	    do{
		Documenti el = (Documenti) elemento.populateObjectFromCursor(cursor);
		el.id = cursor.getLong(cursor.getColumnIndex(Pubblicazioni.TABLE_ID));		
		docs.add(el); 

	    } while (cursor.moveToNext());
	}
	cursor.close();


    }


	/**
	 * Unlike getAllCategorie, there is no ORDER BY here, so rows come back in whatever order
	 * SQLite yields.
	 */
	public ArrayList<Categorie> getAllCAtegorie() {
		Cursor cursor = manager.db.query(true, new Categorie().table_name, new String[] {"*"} , 
						null, null, null, null,null, null);

				return makeCategorieArrayFromCursor(cursor);
	}

}
