/*
 * Supplies the publication grid cells, each with a title, a cover taken from the locally stored
 * first page, a shadow, a marker and a progress bar. Cell state comes from the sync controller.
 * Publications whose id is in its in-download set show the progress bar and a dimmed cover, new
 * ones are dimmed without progress, and the others are fully opaque. The value from getItemId is
 * the key for that in-download lookup, and null entries yield blank cells.
 */
package com.ixrorex.ixrorex.paginae;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.paginae.Pagine;
import com.ixrorex.ixrorex.model.paginae.Pubblicazioni;
import com.ixrorex.ixrorex.sync.Controller;

import java.util.ArrayList;

public class PubblicazioniAdapter extends BaseAdapter{

    private static final String TAG = "PubblicazioniAdapter";
    private Display display;
    private int orientation;
    private Context context;
    private ArrayList<Pubblicazioni> pubblicazioni;
    private Resources resources;

    public PubblicazioniAdapter(Display _display, int _orientation,
                                Context context, ArrayList<Pubblicazioni> pubblicazioni, Resources res) {
        display = _display;
        orientation = _orientation;
        this.context = context;
        this.pubblicazioni = pubblicazioni;
        this.resources = res;
    }

    @Override
    public int getCount() {
        return pubblicazioni.size();
    }

    @Override
    public Pubblicazioni getItem(int position) {
        return pubblicazioni.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the publication's remote id, or -1 for a null entry. getView boxes this value to
        // look it up in the in-download set.
        return pubblicazioni.get(position)!=null?pubblicazioni.get(position).id_remoto:-1;
    }

    /**
     * A third of the screen width in portrait and a quarter otherwise, computed with integer
     * division before widening to float.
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
        // Inflates a new cell only when the list offers no recycled one.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.pubblicazione_view_ceil, parent, false);
        final Pubblicazioni pubblicazione = getItem(position);
        final TextView textTitolo = (TextView)convertView.findViewById(R.id.titolo_pubblicazione);
        final ImageView copertina = (ImageView)convertView.findViewById(R.id.copertina);

        // Blank slots hide all children and return. The visible branch restores them, since a
        // recycled cell may have been blank.
        if (pubblicazione == null) {
            textTitolo.setVisibility(View.INVISIBLE);
            copertina.setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.pallino).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.viewShadowCopertina).setVisibility(View.INVISIBLE);
            return convertView;
        } else {
            textTitolo.setVisibility(View.VISIBLE);
            copertina.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.pallino).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.viewShadowCopertina).setVisibility(View.VISIBLE);
            final Long l = getItemId(position);

            // A download in progress takes priority over the new-publication check, and both cases
            // dim the cover and shadow to 0.4 alpha.
            if (Controller.inDownload.contains(l)) {
                convertView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                copertina.setAlpha(0.4f);
                convertView.findViewById(R.id.viewShadowCopertina).setAlpha(0.4f);
            } else {
                convertView.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                if(Controller.isPubblicazioneNew(pubblicazione)) {
                    copertina.setAlpha(0.4f);
                    convertView.findViewById(R.id.viewShadowCopertina).setAlpha(0.4f);
                } else {
                    copertina.setAlpha(1.f);
                    convertView.findViewById(R.id.viewShadowCopertina).setAlpha(1.f);
                }
            }

            textTitolo.setText(pubblicazione.titolo);
            // Only the first entry of the returned list serves as the cover; a null or empty list
            // leaves the cell without one.
            final ArrayList<Pagine> pagine = Controller.getPrimaPagina(pubblicazione.id_remoto);

            // The cover is set only when the publication has a first page whose image file exists
            // locally; otherwise the cell has none.
            copertina.setImageDrawable(null);
            if (pagine != null && pagine.size() > 0) {
                Pagine primaPagina = pagine.get(0);

                String img = primaPagina.immagine;
                // The local file name is the part after the last slash of the image reference. It
                // is checked for existence before decoding, so a missing file leaves the cleared
                // cover in place.
                String imgNameLocal = img.substring(img.lastIndexOf("/") + 1);
                if (Util_immagini.checkifImageExists(imgNameLocal)) {
                    // The decode target is 162 x 218 dp converted to pixels, e.g. 324 x 436 at
                    // density 2. The int cast truncates any fraction.
                    int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 162, resources.getDisplayMetrics());
                    int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 218, resources.getDisplayMetrics());

                    String path = Controller.getFolderPagine() + "/" + imgNameLocal;

                    Bitmap b = Util_immagini.decodeSampleBitmap(path, widthPx, heightPx);
                    copertina.setImageBitmap(b);
                }
            }
        }
        return convertView;
    }

}
