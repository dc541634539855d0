/*
 * Shows the publications of one category, or all of them when no category id was passed, in a grid
 * whose column count and minimum row count depend on device type and orientation. Empty cells are
 * filled with nulls so the grid always reaches that minimum. The grid, the list and the activity
 * sit in static fields, so the download task and other screens can rebuild the adapter through
 * finishSave. Tapping a publication that Controller.isPubblicazioneNew does not flag opens it in
 * ActivityDocumento. Tapping a flagged one starts a TaskDownload that saves its page images and
 * documents, and tracks its id in Controller.inDownload so a second tap does not start a duplicate
 * download.
 */
package com.ixrorex.ixrorex.paginae;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.paginae.Documenti;
import com.ixrorex.ixrorex.model.paginae.Pagine;
import com.ixrorex.ixrorex.model.paginae.Pubblicazioni;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.sync.HttpHandler;
import com.ixrorex.ixrorex.view.ToolbarActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ActivityPubblicazioni extends ToolbarActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "ActivityPubblicazioni";

    Button btnSync;
    boolean main;
    int cidCategoria;
    /**
     * line is the minimum number of grid rows and row is the number of columns; loadData sets both
     * from the Controller constants for the current device type and orientation.
     */
    public int line;
    public int row;
    /**
     * Static so the static caricaAdapter and finishSave can reach them without an instance; they
     * always refer to the most recently created activity's grid and list.
     */
    static GridView grid;
    static Activity context;
    static ArrayList<Pubblicazioni> pubblicazioni;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.layout_griglia);
        grid = (GridView) findViewById(R.id.griglia);
        Intent intent = getIntent();
        // -1 means no category filter, and loadData then loads every publication instead of one
        // category's.
        cidCategoria = intent.getIntExtra(Controller.PASSING_CATEGORIA_CID, -1);
        main = intent.getBooleanExtra("main", false);
        Drawable icona = ContextCompat.getDrawable(this, R.drawable.login_logo);
        icona.setColorFilter(ContextCompat.getColor(this, R.color.col_verdino), PorterDuff.Mode.SRC_ATOP);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list and layout are rebuilt each time the screen returns, so the grid reflects the
        // current Controller data and download state.
        loadData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding here recomputes the column and row counts for the new orientation.
        loadData();
    }

    /**
     * Carica i dati necessari per caricare la gridview
     */
    private void loadData() {
        if (cidCategoria == -1) {
            pubblicazioni = Controller.getAllPubblicazioni();
        } else {
            pubblicazioni = Controller.getPubblicazioniOfCategory(cidCategoria);
        }
        // Four layouts are possible: tablet or smartphone, each in portrait or landscape, and each
        // picks its own pair of Controller constants.
        if (Controller.isTablet(this)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                row = Controller.element_for_row_portrait_tablet;
                line = Controller.line_for_row_portrait_tablet;
            } else {
                row = Controller.element_for_row_landscape_tablet;
                line = Controller.line_for_row_landscape_tablet;
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                row = Controller.element_for_row_portrait_smartphone;
                line = Controller.line_for_row_portrait_smartphone;
            } else {
                row = Controller.element_for_row_landscape_smartphone;
                line = Controller.line_for_row_landscape_smartphone;
            }
        }

        grid.setNumColumns(row);

        // Rounds the row count up, so row must be greater than zero or the modulo throws; e.g. 7
        // publications with row 3 give 7 % 3 = 1, so quanti is 1 and line_row is 2 + 1 = 3.
        int quanti = pubblicazioni.size() % row > 0 ? 1 : 0;
        int line_row = (pubblicazioni.size() / row) + quanti;

        // Continuing the example, if line is 4 then line_row becomes 4, and the padding below adds
        // 3 * 4 - 7 = 5 nulls for 12 cells in all.
        if (line > line_row)
            line_row = line;
        if (pubblicazioni.size() < row * line_row) {
            int missingPub = (row * line_row) - pubblicazioni.size();
            for (int k = 1; k <= missingPub; k++) {
                // Null entries are empty placeholder cells; onItemClick ignores taps on them.
                pubblicazioni.add(null);
            }
        }

        caricaAdapter();
        grid.setOnItemClickListener(this);
    }

    /**
     * Inizializza l'adapter della griglia
     */
    private static void caricaAdapter() {
        // A new adapter is built on every call from the static context and list, so it shows
        // whatever pubblicazioni holds at that moment; context and grid must already have been set
        // by onCreate.
        ListAdapter pubAdapter = new PubblicazioniAdapter(context.getWindowManager().getDefaultDisplay(), context.getResources().getConfiguration().orientation, context, pubblicazioni, context.getResources());
        grid.setAdapter(pubAdapter);
    }

    /**
     * Nulls are padding and are ignored. A publication that is not flagged new opens by its
     * id_remoto. A flagged one downloads, unless its id is already in Controller.inDownload.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG, "click");
        if (pubblicazioni.size() >= position) {
            if (pubblicazioni.get(position) != null) {
                if (!Controller.isPubblicazioneNew(pubblicazioni.get(position))) {
                    Intent intent = new Intent(this, ActivityDocumento.class);
                    intent.putExtra(Controller.PASSING_PUBBLICAZIONE_CID, pubblicazioni.get(position).id_remoto);
                    startActivity(intent);
                } else {
                    // id is the adapter's item id for the tapped cell; it is the key in
                    // Controller.inDownload and is passed to the task, which returns it so
                    // onPostExecute can remove it.
                    if (!Controller.inDownload.contains(id)) {
                        // The progress bar is shown on the tapped cell only; finishSave later
                        // replaces the whole adapter when the download ends.
                        view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                        Controller.inDownload.add(id);
                        new TaskDownload(pubblicazioni.get(position), this, id).execute();
                    }
                }
            }
        }
    }

    /**
     * Scarica le pagine e i documenti della pubblicazione
     */
    class TaskDownload extends AsyncTask<Void, Long, Long> {

        private String URLImmagini = "http://www.editore.example//immagini/book_pagine/";
        private String URLDocumenti = HttpHandler.URL + "/files/documenti/";
        Pubblicazioni pubblicazione;
        ActivityPubblicazioni parent;
        Long idPubblicazione;
        int count;

        /**
         * parent is used as the Context when saving images, and idPubblicazione is returned
         * unchanged as the task's result.
         */
        public TaskDownload(Pubblicazioni pubblicazione, ActivityPubblicazioni parent, Long idPubblicazione) {
            this.pubblicazione = pubblicazione;
            this.parent = parent;
            this.idPubblicazione = idPubblicazione;
        }

        /**
         * Runs in two phases: first it saves every page image, then it downloads every file-backed
         * document attached to those pages. A failure on one item is logged and the loop moves on,
         * so the task always returns the publication id.
         */
        @Override
        protected Long doInBackground(Void... voids) {

            //Salvataggio di tutte le immagini
            count = 0;
            ArrayList<Pagine> pagine = Controller.getPaginePubblicazione(pubblicazione.id_remoto);
            ArrayList<Integer> cidspages = new ArrayList<>();

            for (Pagine pag : pagine) {
                // The page id is collected before the try, so a page whose image fails still
                // contributes its documents to the second phase.
                cidspages.add(pag.id_remoto);
                try {
                    URL url = new URL(pag.immagine);

                    // Keeps only the last path segment, e.g. a URL ending in "/book/p01.jpg" is
                    // saved as "p01.jpg"; with no slash, lastIndexOf gives -1 and the whole string
                    // is kept.
                    String imgNameLocal = pag.immagine.substring(pag.immagine.lastIndexOf("/") + 1);
                    InputStream imageStream = url.openConnection().getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();

                    Util_immagini.saveImage(bitmap, imgNameLocal, parent);
                    count++;
                    Log.d(TAG, "Salvata immagine " + count + "/" + pagine.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            count = 0;
            // Documents are looked up by the ids of all pages in the publication, collected above.
            ArrayList<Documenti> documents = Controller.getDocumentPage(cidspages);
            for (Documenti doc : documents) {
                String fileName = doc.file;
                // A null or empty file name marks a document with no file, which is treated as a
                // link and not downloaded.
                if (!(fileName == null) && !fileName.equals("")) {
                    String imgNameLocal = doc.file.substring(doc.file.lastIndexOf("/") + 1);
                    File file = Controller.getFolderDocumenti();
                    // Creates the documents folder on first use so the FileOutputStream below can
                    // open its file.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The local file is named by the last segment of doc.file, while the download
                    // URL appends the full doc.file value to URLDocumenti.
                    File path = new File(Controller.getFolderDocumenti() + "/" + imgNameLocal);
                    path.setReadable(true, false);


                    try {

                        HttpURLConnection urlConnection = (HttpURLConnection) new URL(URLDocumenti + "" + fileName).openConnection();
                        urlConnection.setDoInput(true);
                        urlConnection.connect();

                        InputStream inputStream = urlConnection.getInputStream();

                        FileOutputStream fileOutputStream = new FileOutputStream(path);
                        int bufferLength = 0;
                        // One 1 MiB buffer is reused for every read of this document.
                        byte[] buffer = new byte[1024 * 1024];

                        try {
                            // read returns -1 at end of stream, and the loop stops on that value
                            // as well as on 0.
                            while ((bufferLength = inputStream.read(buffer)) > 0) {
                                fileOutputStream.write(buffer, 0, bufferLength);
                            }
                        } finally {
                            fileOutputStream.close();
                            inputStream.close();
                        }
                        count++;
                        Log.d(TAG, "Salvato documento " + count + "/" + documents.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // a partial file would count as downloaded
                        path.delete();
                    }
                } else {
                    Log.d(TAG, "Questo è un link");
                }
            }

            return idPubblicazione;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            Log.d(TAG, "Ho finito");
            // Runs on the UI thread; removing the id lets a later tap on this publication be
            // handled again.
            Controller.inDownload.remove(result);
            ActivityPubblicazioni.finishSave();
            ActivityCategorie.finishSave();
        }
    }

    /**
     * Static entry point for other classes; it rebuilds the adapter of the last created instance
     * from its current list.
     */
    public static void finishSave() {
        caricaAdapter();
    }

}
