/*
 * Shows only the products flagged wishlist = 1. It reuses the list, the selected map and the
 * adapter from ProductsActivity, hides the search bar and shows the two add-to-cart buttons.
 * Either button gathers Prodotti objects and hands them to carrello, which posts credentials, a
 * SHA1 check value and the remote product ids through ConnectionLoader, with this activity as the
 * delegate. The reply arrives in loadedData: a first line "ok" and a numeric cart id open the cart
 * page in a browser, and any other reply shows a failure dialog. wishlist must be set before
 * super.onCreate, because the parent builds the adapter from onCreate through the overridden
 * prepareCursor and aggiornaLista.
 */
package com.ixrorex.ixrorex.view;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.model.Prodotti;
import com.ixrorex.ixrorex.sync.ConnectionLoader;
import com.ixrorex.ixrorex.sync.ConnectionLoaderDelegate;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.sync.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class PreferitiActivity extends ProductsActivity implements ConnectionLoaderDelegate{



    /**
     * Only forwards to ToolbarActivity, so taps on the back controls still lead back to
     * MainActivity.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Replaces the parent's keyword and catalogue filter with the wishlist flag, still ordered by
     * ordine; it runs during super.onCreate and again each time the add-all button is pressed.
     */
    @Override
    protected Cursor prepareCursor(){
        Cursor mCursor = Controller.getCursorWhereOrder("wishlist = 1","ordine", "Prodotti");
        return mCursor;
    }

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        // Must come before super.onCreate, because the parent passes this flag to the RVAdapter it
        // creates inside onCreate.
        wishlist = true;
        super.onCreate(savedInstanceState);
        // searchBar and both buttons are only assigned inside super.onCreate, so these calls must
        // come after it.
        searchBar.setVisibility(View.GONE);
        button_aggiungi_selezionati.setVisibility(View.VISIBLE);
        button_aggiungi_tutti.setVisibility(View.VISIBLE);

        button_aggiungi_tutti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Prodotti> elements = new ArrayList<Prodotti>();
                // Queries a fresh cursor instead of using the adapter's, so every wishlist row is
                // sent whatever the selection; it is closed once the loop ends.
                Cursor cursor = prepareCursor();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Each row's TABLE_ID value is turned into a full Prodotti through Controller.
                    elements.add(Controller.getProdotto(cursor.getInt(cursor.getColumnIndex(CosmoElement.TABLE_ID))));
                    cursor.moveToNext();
                }
                cursor.close();
                carrello(elements);

            }

        });
        button_aggiungi_selezionati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<Prodotti> elements = new ArrayList<Prodotti>();
                // selected is the map shared with RVAdapter; HashMap iteration order is not
                // defined, so the articoli indexes built from it follow no particular order.
                for(Integer i :selected.keySet()){
                    elements.add(selected.get(i));

                }
                carrello(elements);

            }

        });
        // Right after onCreate, selected is a new empty map, so the add-selected button starts
        // disabled.
        aggiornaSelected();

    }

    /**
     * Enables add-selected only while at least one product is ticked, then redraws the rows so
     * their checked state matches the map.
     */
    public void aggiornaSelected(){
        if(selected != null && selected.size() > 0){
            button_aggiungi_selezionati.setEnabled(true);
        } else {
            button_aggiungi_selezionati.setEnabled(false);
        }

        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Delegate callback for a request that could not complete; it shows only the generic cart
     * failure text, with no reply data.
     */
    @Override
    public void didFail() {
        System.out.println("failed");
        Controller.showDialog(getResources().getString(R.string.carello_didfail),this);
    }

    public void carrello(ArrayList<Prodotti> prodotti){

        String link = HttpHandler.URL + "/syncapp/populatecart";

        // controllo

        String secret = Controller.getSecret();

        // A stored value that is null, or the literal text "null", becomes an empty string, so
        // neither the hash nor the form fields ever contain "null".
        Config config = Controller.getConfig(this);

        String password = config.user_password;

        if(password == null || password.equals("null")){
            password = "";
        }

        String username = config.user_username;
        if(username == null || username.equals("null")){
            username = "";
        }


        String check = "";
        try {
            // The check is SHA1 over username, password and secret joined with no separator; if
            // hashing throws, check stays empty and the request is still sent.
            check = Controller.SHA1(username+password+secret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String version = Controller.getVersion(this);
        String device = Controller.getDevice(this);

        HashMap<String,String> dict = new HashMap<String, String>();
        dict.put("device", device);
        dict.put("version",version);
        dict.put("check",check);
        dict.put("username",username);
        dict.put("password",password);

        System.out.println("username: "+username);
        // Products become indexed form keys holding their remote id; for example, ids 15 and 42
        // give articoli[0]=15 and articoli[1]=42. An empty list sends only the five fixed fields.
        int i = 0;
        for(Prodotti p : prodotti){
            dict.put("articoli["+i+"]",""+p.id_remoto);
            i++;
        }

        // The loader is not kept; the reply comes back to loadedData or didFail on this activity.
        new ConnectionLoader(this,this,link,null,dict);
    }



    /**
     * Expects a reply whose first line is "ok" and whose second line is the cart id, e.g.
     * "ok\n123" opens cart 123. Another status, an id Controller.parseInt cannot read, or a
     * missing second line (its exception is caught) all end at the failure dialog.
     */
    @Override
    public void loadedData(String data) {
        System.out.println("data: "+data);
        try {
            data = data.trim();
            String split [] = data.split("\n");
            String status = split[0].trim();
            if(status.trim().equals("ok")){
                String id_carrello = split[1].trim();
                Integer iidcarrello = Controller.parseInt(id_carrello);
                if(iidcarrello != null){
                    // Rebuilds the same credential check as carrello, because nothing from the
                    // request is kept between the two calls.
                    String secret = Controller.getSecret();

                    Config config = Controller.getConfig(this);

                    String password = config.user_password;
                    if(password == null || password.equals("null")){
                        password = "";
                    }
                    String username = config.user_username;
                    if(username == null || username.equals("null")){
                        username = "";
                    }
                    String check = "";
                    try {
                        check = Controller.SHA1(username+password+secret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    String checkcart = "";
                    try {
                        // checkcart hashes the cart id followed by the secret, e.g. "123" plus
                        // secret.
                        checkcart = Controller.SHA1(iidcarrello+secret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Username and password are URI-encoded because they are placed as path
                    // segments of the cart address.
                    String url = HttpHandler.URL + "/syncapp/opencart/cart/"+iidcarrello+"/checkcart/"+checkcart+"/username/"+Uri.encode(username)+"/password/"+Uri.encode(password)+"/check/"+check;
                    System.out.println("opening cart: "+iidcarrello);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                    // Only this path skips the failure dialog below.
                    return;
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        // Reached on every unsuccessful path; it shows the trimmed reply text after the failure
        // message.
        Controller.showDialog(getResources().getString(R.string.carello_fallito) + " " + data,this);

    }

    /**
     * Unlike the parent, an empty wishlist shows label_no_preferiti instead of a dialog, and
     * add-all is enabled only while rows exist.
     */
    @Override
    protected void aggiornaLista(Cursor cursor){
        if (cursor != null && cursor.getCount()!=0) {
            button_aggiungi_tutti.setEnabled(true);
            label_no_preferiti.setVisibility(View.GONE);
            productsList.setVisibility(View.VISIBLE);
            if (adapter == null) {
                // The first non-empty load creates the adapter and adds the divider once; later
                // loads only swap the cursor.
                adapter = new RVAdapter(this, cursor, this, selected, wishlist);
                productsList.setAdapter(adapter);
                productsList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            } else {
                adapter.changeCursor(cursor);
                adapter.notifyDataSetChanged();
            }
        }else{
               // An empty cursor never reaches the adapter, so it is closed here.
               if (cursor != null) cursor.close();
               label_no_preferiti.setVisibility(View.VISIBLE);
                productsList.setVisibility(View.GONE);
            button_aggiungi_tutti.setEnabled(false);
        }

    }

}
