/*
 * Lists rows of the Prodotti table, optionally narrowed to one catalogue (the ID_CATALOGHI extra)
 * and to search words, in a RecyclerView fed by RVAdapter. onCreate wires the views, reads the
 * intent, then runs prepareCursor followed by aggiornaLista. Pressing Enter in searchBar leads
 * through onKey and searchProduct to notifyDataChanged, which repeats that same pair with the new
 * words. Subclasses customise the screen by overriding prepareCursor and aggiornaLista and by
 * using the protected views, the selected map and the wishlist flag. The list's scroll state is
 * saved on rotation and restored in onCreate.
 */
package com.ixrorex.ixrorex.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.analytics.AnalyticsApplication;
import com.ixrorex.ixrorex.model.Prodotti;
import com.ixrorex.ixrorex.sync.Controller;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.HashMap;

/**
 ProductsActivity implementa la ToolbarActivity per il controllo della ToolBar e delle funzionalita back e ImageButton.
 Implementa View.OnKeyListener per mettere il controllo del tasto "invio" sulla tastiera quando si fa la ricerca nella barra di ricerca richiamando la funzione onKey
 */

public class ProductsActivity extends ToolbarActivity implements View.OnKeyListener {

    protected TextView label_no_preferiti;
    protected RecyclerView productsList;
    protected IxroRexEditText searchBar;
    /**
     * Remote catalogue id taken from the intent; 0, the default when the extra is absent, means no
     * catalogue filter, because prepareCursor tests for a value above 0.
     */
    private long id_cataloghi;
    /**
     * Search words split on spaces; null means no text filter.
     */
    private String[] keywords;
    private DilatingDotsProgressBar progress;

    protected RVAdapter adapter;
    private RecyclerView.LayoutManager listLayoutManager;
    private Parcelable listState;

    protected Button button_aggiungi_selezionati;
    protected Button button_aggiungi_tutti;
    /**
     * Map of ticked products handed to RVAdapter and read by PreferitiActivity; it is created anew
     * in every onCreate.
     */
    protected HashMap<Integer,Prodotti> selected;
    /**
     * Passed to RVAdapter; subclasses set it before calling onCreate.
     */
    protected boolean wishlist = false;
    private static final String LIST_STATE = "list_state";
    private static final String KEYWORDS = "keywords";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_list);
        // Created before aggiornaLista runs, so the adapter receives this same map instance.
        selected = new HashMap<Integer,Prodotti>();

        //impostiamo productsList ai valori corrispondenti del layout xml per tablet o smartphone
        if (findViewById(R.id.products_list) == null) {
            //smartphone
            productsList = (RecyclerView) findViewById(R.id.products_list_smartphone);
        }
        else {
            //tablet
            productsList = (RecyclerView) findViewById(R.id.products_list);
        }

        // creiamo il products list LayoutManager
        listLayoutManager = new LinearLayoutManager(this);

        // The manager is attached here and again below; the restored state is held by
        // LinearLayoutManager and applied on the list's next layout.
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            if (savedInstanceState.getParcelable(LIST_STATE) != null) {
                productsList.setLayoutManager(listLayoutManager);
                listLayoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(LIST_STATE));
            }
        }

        // se siamo su smartphone blocchiamo l'orientamento in verticale
        if (findViewById(R.id.product_list_smartphone) != null) {
            // Portrait is forced only when the layout contains a view with id
            // product_list_smartphone.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // impostiamo la label preferiti di default invisibile e successivamente la settiamo a seconda della lunghezza della Lista dei Preferiti.
        label_no_preferiti = (TextView) findViewById(R.id.label_no_preferiti);
        // Hidden by default; only PreferitiActivity's aggiornaLista shows it.
        label_no_preferiti.setVisibility(View.GONE);

        //in ProductsActivity implementiamo la SearchBar, viene nascosta in PreferitiActivity.
        searchBar = (IxroRexEditText) findViewById(R.id.product_search);
        // Key events from the search bar arrive in this class's onKey.
        searchBar.setOnKeyListener(this);
        searchBar.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        //carichiamo i due pulsanti button_aggiungi_selezionati e button_aggiungi_tutti invisibili, PreferitiActivity li rende visibili e ne gestisce gli eventi
        button_aggiungi_selezionati = (Button) findViewById(R.id.button_aggiungi_selezionati);
        button_aggiungi_tutti = (Button) findViewById(R.id.button_aggiungi_tutti);
        // Hidden here; PreferitiActivity makes both buttons visible again after this onCreate
        // returns.
        button_aggiungi_selezionati.setVisibility(View.GONE);
        button_aggiungi_tutti.setVisibility(View.GONE);

        Intent intent = getIntent();

        // se un intent e' presente andiamo a prendere l'id dei cataloghi
        if (intent != null && intent.getExtras() != null) {
            // getLong returns 0 when the key is missing, which leaves the catalogue filter off.
            id_cataloghi = intent.getExtras().getLong("ID_CATALOGHI");
        }

        // A missing or blank KEYWORDS extra gives null keywords, meaning no text filter.
        keywords = (intent==null ? prepareKeywords("") : prepareKeywords(intent.getStringExtra(KEYWORDS)));

        // Prefills the search bar so the visible text matches the filter already applied.
        if(intent.getStringExtra(KEYWORDS) != null){
            searchBar.setText(intent.getStringExtra(KEYWORDS));
        }


        // impostiamo il LayoutManager alla RecyclerView productList

        productsList.setLayoutManager(listLayoutManager);

        // nello smartphone impostiamo HasFixedSize a false
        if (findViewById(R.id.products_list_smartphone) != null) {
            productsList.setHasFixedSize(false);
        }
        // Both calls dispatch to subclass overrides, so any fields those overrides read must be
        // set before this onCreate runs.
        Cursor mCursor = prepareCursor();
        aggiornaLista(mCursor);

    }

    /**
     aggiorna la lista a seconda del cursore Prevede due casi: la prima volta sia creato l'adapater!
     Altrimenti aggiorniamo il cursore e notifichiamo al cambiamento.
     @param cursor cursore
     */
    protected void aggiornaLista(Cursor cursor){
        // A non-empty cursor either creates the adapter with its divider or is swapped into the
        // existing one. An empty or null cursor is closed and a "no products" dialog is shown,
        // while the adapter keeps its previous rows.
        if(cursor!=null && cursor.getCount()!=0){
            cursor.moveToFirst();
            if (adapter == null) {
                adapter = new RVAdapter(this,cursor,this,selected,wishlist);
                productsList.setAdapter(adapter);
                productsList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            }
            else{
                adapter.changeCursor(cursor);
                adapter.notifyDataSetChanged();
            }
        } else{
            if (cursor != null) cursor.close();
            Controller.showDialog(getResources().getString(R.string.no_products),this);
        }
    }
    /**
     * Blank or null text gives null; otherwise the text is split on single spaces, e.g. "red shoe"
     * gives ["red","shoe"].
     */
    private String[] prepareKeywords(String keywords){
        if (keywords == null || keywords.trim().isEmpty()){
            return null;
        } else {
            if(keywords.split(" ").length == 0){
                return  new String[]{keywords};
            } else {
                return keywords.split(" ");
            }
        }
    }

    /**
     * Each keyword becomes a bracketed OR over five columns plus a subquery on the keywords table,
     * and the groups are joined with AND, so every word must match somewhere. For ["abc"] with
     * catalogue 7, the result is "(fornitore LIKE '%abc%' OR ... OR id_remoto in (select
     * idProdotti from keywords where keywords LIKE '%abc%')) AND id_cataloghi = 7". A null where
     * returns every row.
     */
    protected Cursor prepareCursor(){

        String where = null;
        if(keywords != null){
            where = "";
            String fields[] = new String[]{"fornitore","descrizione","codiceFornitore","codice","descrizione_as"};
            for (String keyword : keywords) {
                // raddoppiamo gli apici per non rompere la query
                String safeKeyword = keyword.replace("'", "''");
                where += "(";
                // Every field clause ends with " OR ", so the keyword subquery appended after the
                // loop closes the chain.
                for (String field : fields) {
                    where += field + " LIKE '%" + safeKeyword + "%' OR ";
                }
                where += "id_remoto in (select idProdotti from keywords where keywords LIKE '%" + safeKeyword + "%')";
                where += ") AND ";
            }
            // togliamo l'ultimo " AND "
            where = where.substring(0, where.length() - 5);
        }
        // The catalogue condition stands alone when there are no keywords and is appended with AND
        // otherwise.
        if(id_cataloghi>0){
            if(where == null){
                where = "id_cataloghi = " + id_cataloghi;
            } else {
                where+= " AND id_cataloghi = " + id_cataloghi;
            }
        }
        System.out.println("where: "+where);
        Cursor mCursor = Controller.getCursorWhereOrder(where, "ordine", "Prodotti");
        return mCursor;
    }


    /**
     * Acts only on key release. Enter with blank text shows a dialog; otherwise it logs an
     * analytics event and runs the search. Back calls onBackPressed. Delete is handled by hand.
     * DEL is also consumed on key down, so the default deletion never runs twice; other key-downs
     * return false, so ordinary typing still works.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        EditText currentEditText = (EditText) view;

        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {

            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                String searchText = currentEditText.getText().toString();

                if (searchText.isEmpty() || searchText.trim().isEmpty()) {
                    // turnBack is false, so dismissing the dialog leaves the user on this screen.
                    showDialog(false,getResources().getString(R.string.no_text));
                    return true;
                }

                // The cast requires the application class to be AnalyticsApplication.
                AnalyticsApplication application = (AnalyticsApplication) getApplication();
                Tracker mTracker = application.getDefaultTracker();

                //Send screen analytic
                mTracker.setScreenName("Lista Prodotti");

                //Now we send the event
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setLabel("Cerca: " + currentEditText.getText().toString())
                        .setAction("Click")
                        .build());

                searchProduct(searchText);

                return true;
            }

            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return true;
            }

            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {

                // With "abcd" and the cursor at 3 and no selection, start equals end, so the range
                // 2 to 3 removes "c"; a selection from 1 to 3 removes "bc"; a cursor at 0 deletes
                // nothing.
                int start = currentEditText.getSelectionStart(), end = currentEditText.getSelectionEnd();

                if (end > 0) {

                    // the selection, or the character before the cursor; key-down is consumed below
                    currentEditText.getText().delete(start < end ? start : end - 1, end);

                }

                return true;
            }


        }

        return keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL;
    }
    /**
     * Closes the keyboard, replaces the stored words and reloads; blank text goes through
     * prepareKeywords(" "), which gives null and so clears the text filter.
     */
    private void searchProduct(String keywordsStr){


        hideKeyboard();

        final String keywords = keywordsStr;
        if (keywords == null || keywords.trim().isEmpty()) {
            this.keywords = prepareKeywords(" ");
        } else {
            this.keywords = prepareKeywords(keywords);
        }
        notifyDataChanged();

    }


    /**
     * Public reload that queries again with the current keywords and catalogue and pushes the
     * result through aggiornaLista.
     */
    public void notifyDataChanged() {
        Cursor mCursor = prepareCursor();
        aggiornaLista(mCursor);
    }

    /**
     * Inflates alert_dialog with the list view as parent only for layout parameters (attach is
     * false). OK dismisses the dialog and, when turnBack is true, also calls onBackPressed.
     */
    private void showDialog(final boolean turnBack, String message) {

        LayoutInflater inflater = LayoutInflater.from(this);

        View dialogLayout;
        if (findViewById(R.id.products_list_smartphone) == null) {
            dialogLayout = inflater.inflate(R.layout.alert_dialog, (ViewGroup) findViewById(R.id.products_list), false);
        }
        else {
            dialogLayout = inflater.inflate(R.layout.alert_dialog, (ViewGroup) findViewById(R.id.products_list_smartphone), false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);

        final AlertDialog dialog = builder.create();


        IxroRexTextView messageTextView = (IxroRexTextView) dialogLayout.findViewById(R.id.message);
        messageTextView.setText(message);

        IxroRexButton okButton = (IxroRexButton) dialogLayout.findViewById(R.id.ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (turnBack) {
                    onBackPressed();
                }
            }
        });

        dialog.show();
    }

    /**
     * Uses the focused view's window token; with no focused view, a new View is created so the
     * call still has a view to take a token from.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View view = this.getCurrentFocus();
        if (view == null) {
            view = new View(this);

        }

        inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Make sure to call method from ToolbarActivity first
        super.onSaveInstanceState(savedInstanceState);

        // Stored under LIST_STATE so onCreate can hand it back to the layout manager on
        // re-creation.
        listState = productsList.getLayoutManager().onSaveInstanceState();
        // Save state of the list
        savedInstanceState.putParcelable(LIST_STATE, listState);
    }



    /**
     * Hides progress only when it is set and currently shown.
     */
    public void stopProgress() {

        if (progress != null && progress.isShown()) {
            progress.hideNow();
        }
    }



    public void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

}
