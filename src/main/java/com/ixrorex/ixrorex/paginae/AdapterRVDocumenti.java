/*
 * A RecyclerView adapter that lists documents. Each row shows a name, a description and an icon
 * chosen by file extension, and a tap forwards the row position to
 * ActivityDocumento.selectedDocumento. The context passed in must be an ActivityDocumento, because
 * every bind casts it to that class.
 */
package com.ixrorex.ixrorex.paginae;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.paginae.Documenti;
import com.ixrorex.ixrorex.sync.Controller;

import java.util.ArrayList;

public class AdapterRVDocumenti extends RecyclerView.Adapter<AdapterRVDocumenti.ViewHolder> {

    private static final String TAG = "AdapterRVDocumenti";
    ArrayList<Documenti> documenti;
    Context context;

    public AdapterRVDocumenti(Context context, ArrayList<Documenti> documenti) {
        this.context = context;
        this.documenti = documenti;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.documenti_view_ceil, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Documenti documento = documenti.get(position);
        // The cast throws ClassCastException if the adapter was created with any other kind of
        // Context.
        final ActivityDocumento parent = (ActivityDocumento) context;
        holder.textTitolo.setText(documento.nome);
        holder.textDescrizione.setText(documento.descrizione);
        // The extension from Util.getFileExtension is compared with the Controller constants; a
        // value matching no case leaves the image view as it was.
        switch (Util.getFileExtension(documento.file)) {
            case Controller.EXTENSION_PDF:
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.file_type_pdf));
                break;
            case Controller.EXTENSION_IMMAGINE:
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.file_type_img));
                break;
            case Controller.EXTENSION_VIDEO:
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.file_type_video));
                break;
            case Controller.EXTENSION_LINK:
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.file_type_link));
                break;
        }
        // A new listener is set on each bind, so a recycled row always reports the position it was
        // last bound to.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is an index into the same documenti list the adapter shows, so the
                // activity must resolve it against that list.
                parent.selectedDocumento(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return documenti.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textTitolo, textDescrizione;
        public View container;

        /**
         * Views are looked up once per inflated row and reused on every later bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgDocumento);
            textTitolo = (TextView) itemView.findViewById(R.id.titoloDocumento);
            textDescrizione = (TextView) itemView.findViewById(R.id.descrizioneDocumento);
            container = itemView.findViewById(R.id.containerDoc);
        }

    }
}
