package com.ixrorex.ixrorex.paginae;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.paginae.Categorie;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.view.ToolbarActivity;

import java.util.ArrayList;

/**
 * Activity che mostra le Categorie iniziali
 *
 */

public class ActivityCategorie extends ToolbarActivity implements AdapterView.OnItemClickListener {

    /**
     * Tag for this activity.
     */
    public static String TAG = "ActivityCategorie";
    /**
     * Static so finishSave can reload the grid without an instance; they stay null until onCreate
     * has run, and finishSave then has nothing to reload.
     */
    static GridView grid;
    static ArrayList<Categorie> categorie;
    int row;
    int line;
    static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_griglia);
        grid = (GridView)findViewById(R.id.griglia);
        activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so the padding is recomputed against the list just fetched.
        loadData();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count depends on orientation, so the grid is rebuilt when it changes.
        loadData();
    }


    /**
     * row is the number of columns and line the minimum number of rows to fill, chosen by device
     * type and orientation.
     */
    private void loadData(){
        categorie = Controller.getAllCategorie();

        // in base all'orientamento della grid vedo quante colonne ci devono andare
        if(Controller.isTablet(this)){
            // sono su un tablet
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                //portrait
                row = Controller.element_for_row_portrait_tablet;
                line = Controller.line_for_row_portrait_tablet;
            }else {
                //landscape
                row = Controller.element_for_row_landscape_tablet;
                line = Controller.line_for_row_landscape_tablet;

            }
        }else{
            //sono su un telefono
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                row = Controller.element_for_row_portrait_smartphone;
                line = Controller.line_for_row_portrait_smartphone;
            }else {
                row = Controller.element_for_row_landscape_smartphone;
                line = Controller.line_for_row_landscape_smartphone;
            }
        }
        grid.setNumColumns(row);

        //aggiungo tanti null agli item in modo da eliminare piccoli spazi (solo se si necessita)

        int avanza = categorie.size() % row;
        // Rows needed, rounded up. Example: 7 categories in 3 columns gives 7 % 3 = 1, so 2 + 1 =
        // 3 rows.
        int line_row = (categorie.size()/row + (avanza <= 0 ? 0  :1));

        // Never fewer rows than the minimum for this layout. One category on a portrait phone
        // still gets 2 rows.
        if(line > line_row){
            line_row = line;
        }

        if(categorie.size() < (row* line_row)){
            // allora lo riempio
            int missingPub = (row* line_row) -  categorie.size();
            // Pads the grid with null cells, e.g. 3 x 3 = 9 cells for 7 categories adds 2 nulls.
            for(int index = 1;index <= missingPub;index++){
                categorie.add(null);
            }
        }
        // carico l'adapter
        caricaAdapter();
        // setto l'onclike sulla griglia
        grid.setOnItemClickListener(this);
    }

    private static void caricaAdapter(){
        ListAdapter catAdapter = new CategorieAdapter(activity.getWindowManager().getDefaultDisplay(), activity.getResources().getConfiguration().orientation, activity, categorie);
        grid.setAdapter(catAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if(categorie.size() >= position ){
            // Null cells are padding only, so tapping them does nothing.
            if(categorie.get(position) != null){
                // apro la category activity
                Intent intent = new Intent(this, ActivityPubblicazioni.class);
                // The target screen receives the category's id_remoto, not its grid position.
                intent.putExtra(Controller.PASSING_CATEGORIA_CID, categorie.get(position).id_remoto);
                intent.putExtra("main",false);
                startActivity(intent);
            }
        }
    }

    /**
     * ricarica l'adapter della griglia
     */
    public static void finishSave(){
        if(activity != null)
            caricaAdapter();
    }
}
