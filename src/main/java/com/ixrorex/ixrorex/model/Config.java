/*
 * Keeps one settings row in the "Config" table, holding text and integer values such as
 * timestamps, the app version and its previous value, a device token and user details. getConfig
 * reads the stored rows through Controller.getConfigArray. It either returns the first row or
 * creates, saves and returns a new one seeded with the installed version name. populateFields
 * declares the columns in CREATE TABLE order, and each public field name must equal its column
 * name because storage maps columns by field name.
 */
package com.ixrorex.ixrorex.model;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixrorex.ixrorex.sync.Controller;

import java.util.ArrayList;

public class Config extends CosmoElement {

    @Override
    public Config populateObject(String[] campi) {
        // Only index 2 is read, into iva; every other field of the returned object stays null.
        Config el = new Config();
        el.iva = campi[2];
        return el;
    }

    //nomi delle tabelle
    public static String TABLE_LASTSYNC = "last_sync";
    public static String TABLE_LASTCHECK = "last_check";
    public static String TABLE_VERSIONE = "versione";
    public static String TABLE_VERSIONE_PRECEDENTE = "versione_precedente";
    public static String TABLE_DEVICE_TOKEN = "device_token";
    public static String TABLE_SCHERMATA_INIZIALE = "schermata_iniziale";
    public static String TABLE_USER_TIPO = "user_tipo";
    public static String TABLE_USER_NOME = "user_nome";
    public static String TABLE_USER_COGNOME = "user_cognome";
    public static String TABLE_USER_ID = "user_id";
    public static String TABLE_USER_AZIENDA = "user_azienda";
    public static String TABLE_USER_CODICE = "user_codice";
    public static String TABLE_USER_USERNAME = "user_username";
    public static String TABLE_USER_PASSWORD = "user_password";
    public static String TABLE_VISUALIZZA_PREZZO_LISTINO = "visualizza_prezzo_listino";
    public static String TABLE_IVA = "iva";

    /**
     * Each public field below is stored under its own name. The TABLE_ constants above stay out of
     * the field map because populateFields drops any name containing TABLE_.
     */
    public String last_sync;
    public String last_check;
    public String versione;
    public String versione_precedente;
    public String device_token;
    public Integer schermata_iniziale;
    public String user_tipo;
    public String user_nome;
    public String user_cognome;
    public Integer user_id;
    public String user_azienda;
    public String user_codice;
    public String user_username;
    public String user_password;
    public Integer visualizza_prezzo_listino;
    public String iva;



    public Config() {
        table_name = "Config";
    }

    @Override
    public void populateFields() {
        super.populateFields();
        // The columns listed here, in this order, are the ones createTableString emits for Config.
        Controller.getFieldsStrings(Config.class).add(new String[]{CosmoElement.TABLE_ID, "integer primary key autoincrement not null"});
        Controller.getFieldsStrings(Config.class).add(new String[]{CosmoElement.TABLE_ID_REMOTO, "integer"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_LASTCHECK, "text"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_LASTSYNC, "text"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_VERSIONE, "text"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_VERSIONE_PRECEDENTE, "text"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_DEVICE_TOKEN, "text"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_SCHERMATA_INIZIALE, "integer"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_USER_TIPO, "text"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_USER_NOME, "text"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_USER_COGNOME, "text"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_USER_ID, "integer"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_USER_AZIENDA, "text"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_USER_CODICE, "text"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_USER_USERNAME, "text"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_USER_PASSWORD, "text"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_VISUALIZZA_PREZZO_LISTINO, "integer"});
        Controller.getFieldsStrings(Config.class).add(new String[]{TABLE_IVA, "text"});
    }

    public Config getConfig(Activity activity) {
        ArrayList<Config> array = Controller.getConfigArray();
        Config config;
        // An empty result means no settings row exists yet. A new row is created with both version
        // fields set to the current versionName, so on first run the two are equal, and it is
        // saved before being returned.
        if (array.size() == 0) {
            config = new Config();
            config.last_sync = null;
            config.last_check = null;
            try {
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

                config.versione = pInfo.versionName;
                config.versione_precedente = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Controller.save(config);

        } else {
            // The first row's id is forced to 1. getContentValues adds _id only for a positive id,
            // so _id = 1 is included when this object is written back. Any further rows are
            // ignored.
            array.get(0).id = 1l;
            config = array.get(0);
        }
        return config;
    }
}
