/*
 * Shows every row of the Cataloghi table as a grid of brand tiles, with higher sponsor values
 * first and then marca_file in case-insensitive order. A single cursor, kept in a field, feeds
 * ProduttoriAdapter and also resolves taps: the tapped position is looked up in it to read the
 * remote catalogue id, which opens ProductsActivity filtered to that catalogue. The cursor is
 * closed in onDestroy.
 */
package com.ixrorex.ixrorex.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.Cataloghi;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.sync.HttpHandler;
import com.squareup.picasso.Picasso;

import me.grantland.widget.AutofitTextView;

/**
 ProduttoriActivity implementa la ToolbarActivity per il controllo della ToolBar e delle funzionalita back e ImageButton
 */

public class ProduttoriActivity extends ToolbarActivity {



    /**
     * Shared by the adapter and the click listener; getCursor assigns it and onDestroy closes it.
     */
    Cursor cursor;


    private Cursor getCursor() {

        // A null where returns all catalogues; COLLATE NOCASE makes the brand order ignore letter
        // case.
        cursor = Controller.getCursorWhereOrder(null,
                "sponsor DESC, marca_file COLLATE NOCASE ASC",new Cataloghi().table_name);

        return cursor;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.produttori);

        GridView productsGridView = (GridView) findViewById(R.id.products_grid_view);
        ProduttoriAdapter produttoriAdapter = new ProduttoriAdapter(ProduttoriActivity.this, getCursor(), true);
        productsGridView.setAdapter(produttoriAdapter);

        productsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Grid positions equal cursor rows, because the adapter shows this same cursor
                // unfiltered.
                cursor.moveToPosition(position);

                // The remote id travels as the ID_CATALOGHI extra, which ProductsActivity reads
                // with getLong to filter its products.
                long idCatalogo = cursor.getLong(cursor.getColumnIndexOrThrow(Cataloghi.TABLE_ID_REMOTO));

                open(idCatalogo);
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (cursor != null) cursor.close();
        super.onDestroy();
    }

    private void open(long idCataloghi) {

        Intent productIntent = new Intent(this, ProductsActivity.class);
        productIntent.putExtra("ID_CATALOGHI",idCataloghi);
        startActivity(productIntent);
    }

    /**
     * newView inflates a tile once and stores its ViewHolder in the tag; bindView reuses that
     * holder to fill recycled tiles.
     */
    private class ProduttoriAdapter extends CursorAdapter {
        public ProduttoriAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }
        public ProduttoriAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            ViewHolder vh = new ViewHolder();
            View v = LayoutInflater.from(context).inflate(R.layout.produttori_item, viewGroup, false);
            vh.initializeComponents(v);
            v.setTag(vh);

            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder vh = (ViewHolder) view.getTag();

            // A missing name becomes an empty string; otherwise it is uppercased and underscores
            // become spaces, e.g. "acme_tools" becomes "ACME TOOLS".
            String name = cursor.getString(cursor.getColumnIndexOrThrow("marca_file"));

            if (name == null) {
                name = "";
            }

            name = name.toUpperCase();
            name = name.replaceAll("_", " ");

            vh.name.setText(name);

            // Requests a 200 by 150 image link from HttpHandler; Picasso loads it only when the
            // link is non-empty.
            String imgUrl = HttpHandler.getImageLink(cursor.getString(cursor.getColumnIndexOrThrow("immagine")), 200.0f, 150.0f);

            if (imgUrl != null && !imgUrl.isEmpty()) {

                Picasso.get().load(imgUrl).into(vh.image);
            }


        }
    }

    /**
     * Caches the two child views so bindView avoids a findViewById lookup for each row.
     */
    private static class ViewHolder{
        AutofitTextView name;
        ImageView image;

        public void initializeComponents(View itemView){
            name = (AutofitTextView) itemView.findViewById(R.id.name);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

}
