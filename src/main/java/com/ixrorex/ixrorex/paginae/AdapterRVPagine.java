/*
 * A RecyclerView adapter for a strip of page thumbnails shown by ActivityDocumento, with two
 * modes. In page mode, a tap changes the page. In publication mode, each item stands for a
 * publication, and publications still flagged new are dimmed and ignore taps. selectedPosition
 * tracks the highlighted item, and on API 16 and above it gets the selected border.
 */
package com.ixrorex.ixrorex.paginae;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.paginae.Pagine;
import com.ixrorex.ixrorex.sync.Controller;

import java.util.ArrayList;

public class AdapterRVPagine extends RecyclerView.Adapter<AdapterRVPagine.ViewHolder> {
    private static final String TAG = "AdapterRVPagine";
    /**
     * Index of the highlighted thumbnail, starting at the page passed in as actualPag; the click
     * handler updates it.
     */
    public int selectedPosition;
    ArrayList<Pagine> pagine;
    Context context;
    /**
     * true selects publication mode, in which taps switch publication and new publications are
     * dimmed; false selects page mode.
     */
    private boolean pubblicazioni;

    public AdapterRVPagine(ArrayList<Pagine> pagine, Context context, int actualPag, boolean pubblicazioni) {
        this.pagine = pagine;
        this.context = context;
        selectedPosition = actualPag;
        this.pubblicazioni = pubblicazioni;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_view_ceil, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ActivityDocumento parent = (ActivityDocumento) context;
        final Pagine pagina = pagine.get(position);
        // Uses the same last-segment rule as the download task uses when naming saved page images,
        // e.g. ".../p01.jpg" becomes "p01.jpg".
        String imgNameLocal = pagina.immagine.substring(pagina.immagine.lastIndexOf("/") + 1);

        // Loads a downsampled copy for a 120 by 160 target instead of the full page image.
        Bitmap b = Util_immagini.decodeSampleBitmap(Controller.getFolderPagine() + "/" + imgNameLocal, 120, 160);
        holder.imageView.setImageBitmap(b);
        // Alpha is reset first because holders are recycled, and a row once dimmed would otherwise
        // stay dimmed.
        holder.imageView.setAlpha(1f);
        if (pubblicazioni) {
            if (Controller.isPubblicazioneNew(pagina.id_pubblicazioni)) {
                holder.imageView.setAlpha(0.4f);
            }
        }
        // setBackground needs API 16, so on older devices no border is set and the selection is
        // not highlighted.
        if (Build.VERSION.SDK_INT >= 16) {
            if (position == selectedPosition) {
                holder.imageView_preview.setBackground(context.getResources().getDrawable(R.drawable.rounded_imgview_selected));
            } else {
                holder.imageView_preview.setBackground(context.getResources().getDrawable(R.drawable.rounded_imgview));
            }
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifying the old position, updating selectedPosition and then notifying the new
                // one rebinds both rows, so the old one loses its highlight and the new one gains
                // it.
                if (!pubblicazioni) {
                    parent.changePageFromMenu(position);
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                } else {
                    // Taps on publications still flagged new are ignored, so the selection never
                    // moves to one that has not been downloaded.
                    if (!Controller.isPubblicazioneNew(pagina.id_pubblicazioni)) {
                        notifyItemChanged(selectedPosition);
                        selectedPosition = position;
                        notifyItemChanged(selectedPosition);
                        parent.changePubblicazioneFromMenu(selectedPosition);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return pagine.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView, imageView_preview;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgView_preview);
            imageView_preview = (ImageView) itemView.findViewById(R.id.imgView_preview_border);
        }
    }
}
