/*
 * Base class for objects stored in SQLite tables through reflection. For each class, Controller
 * holds a map from field name to Field and a list of column definitions; the constructor fills
 * both once, when getFields for the class is still null, through populateFields, which subclasses
 * extend with their columns. createTableString turns the column list into a CREATE TABLE
 * statement. getContentValues turns field values into ContentValues keyed by field name, and
 * populateObjectFromCursor does the reverse from a Cursor row, so every stored field name must
 * match a column name.
 */
package com.ixrorex.ixrorex.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrorex.ixrorex.sync.Controller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CosmoElement {

    public static String TABLE_ID_REMOTO = "id_remoto";
    public static String TABLE_ID = "_id";
    public Integer id_remoto;
    public String table_name;
    public String id_name = TABLE_ID;
    public String id_remoto_name = TABLE_ID_REMOTO;

    /**
     * Subclasses override this to name fields left out of getContentValues when isSync is true;
     * the default empty set skips none.
     */
    protected Set<String> getFieldsToSkip() {

        return new HashSet<String>();

    }

    public CosmoElement() {
        if (Controller.getFields(this.getClass()) == null)
            populateFields();
    }

    /**
     * Entries with fewer than two elements are skipped, and commas go only between emitted
     * entries. For Gruppi the result is "CREATE TABLE Gruppi (_id integer primary key
     * autoincrement not null,id_remoto integer,nome text);".
     */
    public String createTableString() {
        boolean isFirst = true;
        String res = "CREATE TABLE " + this.table_name + " (";
        if (Controller.getFields(this.getClass()) == null)
            populateFields();
        if (Controller.getFields(this.getClass()) != null) {
            for (String[] s : Controller.getFieldsStrings(this.getClass())) {
                if (s.length >= 2) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        res += ",";
                    }
                    res += s[0] + " " + s[1];
                }
            }
        }
        res += ");";
        return res;
    }

    /**
     * Calls Controller.setFieldsStrings and setFields for the class, gathers the fields of the
     * class and its superclasses, and maps every one except id_name, id_remoto_name, table_name,
     * fields, fields_string, id and any name containing TABLE_. The base field id_remoto is
     * therefore mapped and stored.
     */
    public void populateFields() {
        Class<?> t = this.getClass();
        Controller.setFieldsStrings(getClass());
        Controller.setFields(getClass());

        ArrayList<Field> fields_retrieved = getAllFields(new ArrayList<Field>(),getClass());

        for (Field f : fields_retrieved) {
            String name = f.getName();
            // This lets later reads and writes reach private subclass fields such as
            // Banner.immagine.
            f.setAccessible(true);
            if (!name.equals("id_name") && !name.equals("id_remoto_name") && !name.equals("table_name") && !name.equals("fields") && !name.equals("fields_string")&& !name.equals("id") && !name.contains("TABLE_")) {
                Controller.getFields(t).put(name, f);
            }
        }

    }

    public static ArrayList<Field> getAllFields(ArrayList<Field> fields, Class<?> type) {
         for (Field field : type.getDeclaredFields()) {
            fields.add(field);
        }

        // The walk stops after CosmoElement's own fields are added, so Object's fields are never
        // gathered; the null check ends it for classes outside this hierarchy.
        if (!type.equals(CosmoElement.class) && type.getSuperclass() != null) {
            fields = getAllFields(fields, type.getSuperclass());
        }

        return fields;
    }

    public ContentValues getContentValues(boolean isSync) {

        ContentValues values = new ContentValues();
        Iterator it = Controller.getFields(this.getClass()).entrySet().iterator();
        Set<String> skipSync = getFieldsToSkip();
        while (it.hasNext()) {
            Map.Entry<String, Field> pairs = (Map.Entry<String, Field>) it.next();
            try {

                Field f = pairs.getValue();
                // When syncing, fields named by getFieldsToSkip are left out. $change and
                // serialVersionUID are always skipped.
                if (isSync && skipSync != null && skipSync.contains(pairs.getKey())) {
                    continue;
                }
                if (pairs.getKey().equals("$change") || pairs.getKey().equals("serialVersionUID")) {
                    continue;
                }
                String value;
                // A Boolean becomes "1" or "0", with null counted as false; a byte array is put as
                // a blob instead of text.
                if (f.getType().equals(Boolean.class)) {
                    if (f.get(this) != null && f.get(this).equals(true)) {
                        value = "1";
                    } else
                        value = "0";
                } else if (f.getType().equals(byte[].class)) {
                    byte[] valueByte = (byte[]) f.get(this);
                    values.put(pairs.getKey(), valueByte);
                    continue;
                } else {
                    // Any other type is stored as its text form, and a null value as a database
                    // null.
                    Object fieldValue = f.get(this);
                    value = fieldValue == null ? null : fieldValue + "";
                }

                values.put(pairs.getKey(), value);

            } catch (IllegalAccessException e) {

                // On an access failure, this field is left out of this call and made accessible
                // for the next one.
                pairs.getValue().setAccessible(true);
            }
        }
        // _id is added only when id is positive. A new object keeps the default -1, which leaves
        // _id to the autoincrement column.
        if (this.id > 0)
            values.put(TABLE_ID, this.id);
        return values;
    }


    /**
     * The base version returns null; subclasses return a new instance built from an array of text
     * values.
     */
    public CosmoElement populateObject(String[] campi){
        return null;

    }

    /**
     * Example: "a<br>b<br/>c" becomes "a\nb\nc". campo must not be null.
     */
    public String filtra(String campo){
        return campo.replace("<br>", "\n").replace("<br/>", "\n");
    }


    /**
     * Starts at -1. populateObjectFromCursor never sets it, because populateFields excludes id
     * from the field map.
     */
    public Long id = -1l;

    public CosmoElement populateObjectFromCursor(Cursor c) {


        CosmoElement el = getInstance();
        try {
            Iterator it = Controller.getFields(this.getClass()).entrySet().iterator();

            // getInstance returns null when the class cannot be instantiated, and then null is
            // returned here.
            if (el == null)
                return null;
            while (it.hasNext()) {
                Map.Entry<String, Field> pairs = (Map.Entry<String, Field>) it.next();
                Field f = pairs.getValue();
                // Each field is read from the column with the same name; fields of any type other
                // than String, Integer, Double or Boolean are not read. A missing column or
                // unreadable value only leaves that field unset.
                if (f.getType().equals(String.class)) {
                    try {
                        f.set(el, c.getString(c.getColumnIndex(pairs.getKey())));
                    } catch (Exception e) {
                        System.out.println("chiave: " + pairs.getKey());
                        e.printStackTrace();
                    }
                }
                if (f.getType().equals(Integer.class)) {
                    try {
                        f.set(el, c.getInt(c.getColumnIndex(pairs.getKey())));
                    } catch (Exception e) {
                    }
                }

                if (f.getType().equals(Double.class)) {
                    try {
                        f.set(el, c.getDouble(c.getColumnIndex(pairs.getKey())));
                    } catch (Exception e) {
                    }
                }

                if (f.getType().equals(Boolean.class)) {
                    try {
                        // Any stored integer above 0 becomes true.
                        f.set(el, c.getInt(c.getColumnIndex(pairs.getKey())) > 0);
                    } catch (Exception e) {
                    }
                }

            }
        } catch (Exception ex) {
        }
        return el;
    }


    public CosmoElement getInstance() {
        Class<?> cosmoClass = this.getClass();
        CosmoElement el = null;
        try {
            el = (CosmoElement) cosmoClass.newInstance(); //serve un costruttore pubblico senza argomenti
        } catch (Exception e) {

        }
        return el;

    }

}
