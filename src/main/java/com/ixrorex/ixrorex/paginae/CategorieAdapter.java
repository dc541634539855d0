/*
 * Supplies the category grid cells, each showing a category's name and, when the sync controller
 * reports publications not yet downloaded for that category, a badge with their count. The adapter
 * reads straight from the list given to its constructor, so changes to that list appear on the
 * next redraw, and a null entry produces a blank cell rather than an error. The display and
 * orientation kept at construction are used only by the cell-size helper.
 */
package com.ixrorex.ixrorex.paginae;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.paginae.Categorie;
import com.ixrorex.ixrorex.sync.Controller;

import java.util.ArrayList;

public class CategorieAdapter extends BaseAdapter{

    private static final String TAG = "CategorieAdapter";
    private Display display;
    private int orientation;
    private Context context;
    private ArrayList<Categorie> categorie;

    public CategorieAdapter(Display _display, int _orientation, Context context, ArrayList<Categorie> categorie) {
        display = _display;
        orientation = _orientation;
        this.context = context;
        this.categorie = categorie;
    }

    @Override
    public int getCount() {
        return categorie.size();
    }

    @Override
    public Categorie getItem(int position) {
        return categorie.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The category's remote id is the item id, and a null entry maps to -1 so blank slots
        // still get an id.
        return categorie.get(position)!=null?categorie.get(position).id_remoto:-1;
    }

    /**
     * Gives one column width as a share of the screen width: a third in portrait and a quarter
     * otherwise. For example, 1080 px in portrait gives 360. The division is on ints, so any
     * fraction is dropped before widening to float.
     */
    private float sizeForItem() {
        Point size = new Point();
        display.getSize(size);

        if(orientation == Configuration.ORIENTATION_PORTRAIT)
            return  size.x / 3;
        else
            return size.x / 4;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Cells are recycled, so the layout is inflated only when the grid offers none to reuse.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.categoria_view_ceil, parent, false);
        final Categorie categoria = getItem(position);
        final TextView textTitolo = (TextView)convertView.findViewById(R.id.nome_categoria_text);
        final ImageView copertina = (ImageView)convertView.findViewById(R.id.copertina);
        final RelativeLayout layout_pallino = (RelativeLayout)convertView.findViewById(R.id.layout_pallino_numelementi);
        final TextView textNumPub = (TextView)convertView.findViewById(R.id.num_pubb_per_cat);

        // Null entries hide every child and return early. The else branch must switch them back to
        // visible because a recycled cell may come from such a blank slot.
        if (categoria == null) {
            textTitolo.setVisibility(View.INVISIBLE);
            copertina.setVisibility(View.INVISIBLE);
            layout_pallino.setVisibility(View.INVISIBLE);
            return convertView;
        } else {
            textTitolo.setVisibility(View.VISIBLE);
            copertina.setVisibility(View.VISIBLE);
            textTitolo.setText(categoria.nome);
            int numPub = Controller.getNumeroPubblicazioniNonScaricate(categoria.id_remoto);

            // With zero pending publications the badge is hidden; otherwise the count is shown,
            // e.g. 3 becomes the text "3".
            if(numPub==0)
                layout_pallino.setVisibility(View.INVISIBLE);
            else {
                layout_pallino.setVisibility(View.VISIBLE);
                textNumPub.setText(""+numPub);
            }
        }
        return convertView;
    }

}
