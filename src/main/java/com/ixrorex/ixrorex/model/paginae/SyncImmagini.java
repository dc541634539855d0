/*
 * Shows a full-screen progress dialog that cannot be cancelled, while the image of each given page
 * is downloaded in the background and saved if no local copy exists. The constructor casts every
 * element to Pagine, builds the view and starts DownloadDetails at once. The task shows the
 * dialog, fetches the images one by one and publishes progress after each. It then dismisses the
 * dialog and calls backFromSync on the parent activity if that activity implements SyncDelegate.
 * The counters count and tot are shared between the background thread and the progress updates.
 */
package com.ixrorex.ixrorex.model.paginae;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.paginae.Util_immagini;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.view.ProgressWheel;
import com.ixrorex.ixrorex.view.SyncDelegate;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class SyncImmagini extends Dialog {
    public final String TAG = "SyncImmagini";
    Config config = null;
    ArrayList<Pagine> primePagine = new ArrayList<>();
    private ProgressWheel progress;
    /**
     * Full scale of the progress wheel; the fraction done is mapped onto 0 to 360.
     */
    private int max_progress=360;
    /**
     * Incremented on the background thread and read in onProgressUpdate on the UI thread.
     */
    private volatile int count = 0;
    private int tot = 0;



    TextView tvProgresso;
    Dialog dialogGenerale;
    Activity parent;
    DownloadDetails task;

    public SyncImmagini(Activity parent, ArrayList<CosmoElement> pagine) {
        super(parent, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.parent=parent;
        setCancelable(false);
        ColorDrawable dialogColor = new ColorDrawable( ContextCompat.getColor(parent, R.color.product_no_sponsor));
        dialogColor.setAlpha(250);
        getWindow().setBackgroundDrawable(dialogColor);
        // Each element must be a Pagine; any other type throws ClassCastException here.
        for(CosmoElement el:pagine){
            Pagine pag = (Pagine) el;
            this.primePagine.add(pag);
        }
        setContentView(R.layout.sincronizzazione);
        this.progress = (ProgressWheel) findViewById(R.id.progressBarSincronizza);
        this.tvProgresso = (TextView) findViewById(R.id.textViewProgresso);
        dialogGenerale = this;
        this.config = Controller.getConfig(parent);
        // Constructing the dialog starts the download, after the views that onProgressUpdate
        // writes to have been found.
        task = new DownloadDetails();
        task.execute();


    }


    class DownloadDetails extends AsyncTask<Void, String, String> {//<parametri passati al task(in questo caso nulla), Progress, usato durante il task, valutare l'utilizzo per la progress bar, ritorno da doInBack e passato a onPostExecute>

        public static final String TAG = "downloadDetails";
        Bitmap bitmap;




        @Override
        protected String doInBackground(Void... args) {
            tot = primePagine.size();
            System.out.println("do in back,, "+tot);
            for (Pagine p: primePagine){
                String imgName = p.immagine;
                try{
                    URL url = new URL(imgName);

                    // The local file name is the text after the last slash, so a path ending in
                    // /img/a.jpg gives a.jpg. With no slash, lastIndexOf returns -1 and the whole
                    // string is kept.
                    String imgNameLocal = imgName.substring(imgName.lastIndexOf("/") + 1);
                    System.out.println(url+" "+imgNameLocal);
                    URLConnection conn = url.openConnection();

                    InputStream in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // The image is downloaded and decoded even when a file with that name already
                    // exists; only the save is skipped.
                    if(!Util_immagini.checkifImageExists(imgNameLocal)) {
                        Util_immagini.saveImage(bitmap, imgNameLocal, parent);
                    }

                    count++;

                    publishProgress("Elementi totali:"+tot);
                }catch(Exception e) {
                    // The first failure ends the loop with errore, and the remaining pages are not
                    // attempted.
                    e.printStackTrace();
                    return "errore";
                }
            }
            // Succeeds only if every page was counted; an empty list gives 0 == 0 and so success.
            if(count==primePagine.size())
                 return "success";


            return "errore";
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("PRE EXECUTE");
            if (dialogGenerale != null) {
                dialogGenerale.setCancelable(false);
                dialogGenerale.show();
            }
        };


        @Override
        protected void onPostExecute(String s) {

            if (dialogGenerale != null) {
                dialogGenerale.dismiss();
            }

            // Called whatever the result string is, so the parent is notified after errore too.
            backFromSync();

        }

        private void backFromSync(){
            Activity currentActivity = parent;
            if(currentActivity instanceof SyncDelegate){
                ((SyncDelegate)currentActivity).backFromSync();
            }

        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            tvProgresso.setText(R.string.scaricamento_anteprime);

            // tot is at least 1 here, because progress is published only after a page is done. For
            // example, count 3 with tot 12 gives 0.25, which is 90 of 360, with the text 3 / 12.
            float pr = ((float) count/tot);

            progress.setProgress((int)(max_progress*(pr)));
            progress.setText(count + " / " + tot);


        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            try{
                if (dialogGenerale != null) {
                    dialogGenerale.dismiss();
                }
            }catch(Exception e){

            }
        }
    }


    private void Alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Attenzione!");
        builder.setMessage(TAG + message);
        builder.setCancelable(true);

        builder.setNegativeButton("Ok", null);

        AlertDialog dlg = builder.create();
        dlg.show();

    }

}
