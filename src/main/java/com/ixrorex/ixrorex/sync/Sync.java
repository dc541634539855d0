/*
 * Shows a full-screen dialog that cannot be cancelled and runs a catalogue sync as soon as it is
 * built. The background task downloads the change file, counts its lines, then parses them in
 * chunks into Commands. It sorts the resulting elements into insert, update and delete batches and
 * commits them through the Interpreter on a class change, at a size threshold and at the end. On
 * the UI thread, progress drives the wheel and the result picks the alert message. A successful
 * run stores the header timestamp as the new last-sync date before image sync or the delegate
 * callback follows.
 */
package com.ixrorex.ixrorex.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.CosmoElement;
import com.ixrorex.ixrorex.model.paginae.SyncImmagini;
import com.ixrorex.ixrorex.view.AccountActivity;
import com.ixrorex.ixrorex.view.IxroRexButton;
import com.ixrorex.ixrorex.view.IxroRexTextView;
import com.ixrorex.ixrorex.view.ProgressWheel;
import com.ixrorex.ixrorex.view.SyncDelegate;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Sync extends Dialog {

    private final String TAG = "Sync";
    private checkSynchronize task;
    private final SimpleDateFormat formatter;
    /**
     * Pattern of the timestamp that starts the downloaded header line, reused to format the value
     * saved as last sync.
     */
    private static final String format = "yyyy-MM-dd HH:mm:ss";
    /**
     * Weak so the running task does not keep the Activity reachable; every use goes through get(),
     * which may return null.
     */
    private WeakReference<Activity> reference;
    private Config config = null;

    private ProgressWheel progress;
    private Date dataSync = null;
    Dialog dialogGenerale;
    /**
     * count/tot is scaled onto 0..max_progress, so 50 of 200 draws 90.
     */
    int max_progress = 360;
    /**
     * Written by the background task and read by onProgressUpdate; count first counts lines, then
     * processed lines.
     */
    int tot = 0;
    int count = 0;
    private TextView tvProgresso;
    /**
     * Pending operations are committed every 5000 elements of one class, besides on a class
     * change.
     */
    int soglia_scrittura = 5000;

    public Sync(Activity activity, boolean onDemand) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        formatter = new SimpleDateFormat(format);
        reference = new WeakReference<>(activity);
        setCancelable(false);
        ColorDrawable dr = new ColorDrawable(ContextCompat.getColor(activity, R.color.product_no_sponsor));
        dr.setAlpha(250);
        this.getWindow().setBackgroundDrawable(dr);
        this.setContentView(R.layout.sincronizzazione);
        progress = (ProgressWheel) findViewById(R.id.progressBarSincronizza);
        tvProgresso = (TextView) findViewById(R.id.textViewProgresso);
        this.dialogGenerale = this;
        config = Controller.getConfig(reference.get());
        task = new checkSynchronize();
        // Started last so the views and config the task reads are already set.
        task.execute((Void) null);
    }


    /**
     * Background worker; the fields below are pending batch state shared by doInBackground and
     * commit.
     */
    class checkSynchronize extends AsyncTask<Void, String, String> {
        Interpreter interpreter;
        Boolean noAgg = false;
        /**
         * For each operation, strX holds elements in arrival order, strXCont counts those queued
         * and arrivatoX those already committed, so commit sends only indices arrivatoX up to
         * strXCont - 1.
         */
        CosmoElement[] strInsert;
        int strInsertCont = 0;
        int arrivatoInsert = 0;
        CosmoElement[] strUpdate;
        int strUpdateCont = 0;
        int arrivatoUpdate = 0;
        CosmoElement[] strDelete;
        int strDeleteCont = 0;
        int arrivatoDelete = 0;
        /**
         * The last Command seen for each operation; commit uses it only to reach the matching
         * wrapper group method.
         */
        Command cInsert = null;
        Command cUpdate = null;
        Command cDelete = null;

        /**
         * The result is read by the UI: null means failure or cancel, and "" means no config or an
         * empty file. Text after a leading *** is a server message. "noAggiornamenti" means no
         * data lines, and "ok" means success.
         */
        @Override
        protected String doInBackground(Void... obj) {
            String filename = reference.get().getApplicationContext().getFilesDir().toString() + "/importSync.txt";
            // Published while count is still 0, so the first update shows the connecting text.
            publishProgress("");
            if (config == null) return "";
            try {
                getContext().getPackageManager().getPackageInfo(
                        getContext().getPackageName(), 0);
                // The last-sync stamp is put in the path with spaces as %20; a missing or "null"
                // stamp leaves that segment empty.
                String url = HttpHandler.syncURL +
                        "/lastSync/" + (config.last_sync != null && !config.last_sync.equals("null") ?
                        config.last_sync.replaceAll(" ", "%20") : "")
                        + "/version/" + config.versione
                        + "/previous_version/" + config.versione_precedente
                        + "/device/" + Controller.getDevice(reference.get())
                        + "/platform/android"
                        + "/device_token/" + config.device_token;
                System.out.println("url "+url);
                // with no download the previous run's file must not be read again
                if (HttpHandler.sendGet(url, filename) == null) return null;
            } catch (Exception ex) {
                // Failures here are only logged, and reading then continues with whatever
                // importSync.txt holds.
                Log.v(TAG, "errore in get: " + ex.getMessage() + ", " + ex.toString());
            }
            try {
                FileHandler f = new FileHandler();

                f.openFile(filename, FileHandler.READ);
                String line = f.getLine();
                if (line == null) return "";
                // A header such as "***Server busy" returns "Server busy", which showDialog
                // displays unchanged.
                if (line.startsWith("***")) return line.substring(3, line.length());
                if (isCancelled()) return null;
                String[] campi;

                interpreter = new Interpreter(Controller.wrapper);
                SyncParser parser = new SyncParser(Controller.wrapper);

                // Header fields are split on ||; the first is the server timestamp saved later as
                // last sync.
                campi = line.split("\\|\\|");

                // A timestamp not matching the pattern throws ParseException, and the outer catch
                // then ends the run with null.
                if (campi.length >= 1) dataSync = formatter.parse(campi[0]);
                line = f.getLine();
                count = 0;
                // The first pass only counts lines after the header, so every array below can be
                // sized to the element count.
                while (line != null) {
                    tot++;
                    line = f.getLine();
                    count++;
                }
                // A header plus 3 data lines gives tot 3; zero lines marks the run as having no
                // updates.
                tot = count;
                if (tot == 0) noAgg = true;
                this.publishProgress("Elementi totali:" + tot);
                f.closeFile();

                int sync = 0;
                CosmoElement tipo = null;
                Integer arrivato = 0;
                // Indexed by sync and by the per-operation counters, none of which can exceed the
                // number of lines.
                CosmoElement[] str = new CosmoElement[tot];
                strInsert = new CosmoElement[tot];
                strUpdate = new CosmoElement[tot];
                strDelete = new CosmoElement[tot];
                strInsertCont = 0;
                arrivatoInsert = 0;
                strUpdateCont = 0;
                arrivatoUpdate = 0;
                strDeleteCont = 0;
                arrivatoDelete = 0;
                cInsert = null;
                cUpdate = null;
                cDelete = null;

                count = 0;
                // Reopened for the second pass; the getLine just below skips the header again.
                f = new FileHandler();
                f.openFile(filename, FileHandler.READ);
                line = f.getLine();
                ArrayList<String> buffer = new ArrayList<String>();
                boolean esci = false;
                // Reset before the first command so the wrapper starts this run without the
                // previous run's idRemotoToId and currentType.
                Controller.wrapper.idRemotoToId = null;
                Controller.wrapper.currentType = null;
                //iterazione sugli elementi ricevuti
                while (!esci) {
                    buffer.clear();
                    // Reads at most 10000 lines per chunk to bound the raw lines held in memory;
                    // end of file closes the handler and ends the outer loop once this chunk is
                    // processed.
                    for (int i = 0; i < 10000; i++) {
                        line = f.getLine();
                        if (line == null) {
                            f.closeFile();
                            esci = true;
                            break;
                        } else buffer.add(line);
                    }
                    for (String l : buffer) {
                        if (isCancelled()) {
                            f.closeFile();
                            return null;
                        }
                        Command c = parser.parse(l, reference.get());
                        if (c != null) {
                            try {
                                //se tipo == null => primo elemento
                                if (tipo == null) tipo = c.getElement();
                                //se tipo != da control.getElement allora devo cambiare frammento e passare al successivo
                                //stessa cosa ogni soglia_scrittura elementi
                                if (tipo != null && c.getElement() != null)
                                    if (c.getElement().getClass() != tipo.getClass() || ((sync - arrivato) % soglia_scrittura == 0)) {
                                        //commit
                                        commit();
                                        // The new batch starts at this element, so the next
                                        // threshold falls 5000 later; a commit at sync 5000 sets
                                        // arrivato to 5000, and the next one comes at 10000 or at
                                        // a class change.
                                        arrivato = sync;
                                        tipo = c.getElement();
                                        // New arrays drop references to committed elements; the
                                        // per-operation counters are not reset, so new entries
                                        // keep rising indices and commit's arrivatoX ranges still
                                        // line up.
                                        str = new CosmoElement[tot];
                                        strInsert = new CosmoElement[tot];
                                        strUpdate = new CosmoElement[tot];
                                        strDelete = new CosmoElement[tot];
                                    }
                                // Each element is first handled in non-final mode with the current
                                // batch start; the wrapper's return value is stored at index sync
                                // for batching.
                                str[sync] = interpreter.executeCommandGruppo(c, false, arrivato, 0, str);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Errore nel ciclo: " + e.toString() + "  " + l);
                                return null;
                            }
                            // The operation is read from the raw line text; a line with none of
                            // the three markers advances sync but is never committed.
                            if (l.contains("||ins||") && tipo != null) {
                                strInsert[strInsertCont] = str[sync];
                                strInsertCont++;
                                cInsert = c;
                            } else if (l.contains("||upd||") && tipo != null) {
                                strUpdate[strUpdateCont] = str[sync];
                                strUpdateCont++;
                                cUpdate = c;
                            } else if (l.contains("||del||") && tipo != null) {
                                strDelete[strDeleteCont] = str[sync];
                                strDeleteCont++;
                                cDelete = c;
                            }
                            // sync counts parsed commands only, while count below counts every
                            // line, rejected ones included.
                            sync++;
                            //se l'elemento è l'ultimo allora commit
                            if (tot == sync) {
                                Log.v("Sync", "COMMIT PER FINE");
                                commit();
                            }
                        } else {
                            // A rejected line still triggers the last commit when exactly one
                            // element is missing; with tot 10 and 9 parsed, it commits here.
                            if (tot == sync + 1) {
                                Log.v("Sync", "COMMIT PER SYNC + 1");
                                commit();
                            }
                        }
                        count++;
                        //aggiorna il progresso al primo elemento, ogni 100 e all'ultimo
                        if (count == 1 || count % 100 == 0 || count == tot) {
                            this.publishProgress("Sincronizzati " + count + " elementi di " + tot);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Sync", "errore " + e.getMessage());
                e.printStackTrace();
                return null;
            }
            // Commits whatever is still pending; commit does nothing for an operation whose
            // counter already equals its committed mark, so earlier batches are not sent twice.
            try {
                commit();
            } catch (Exception e) {
                Log.e("Errore", "errore commmit");
                return null;
            }
            if (noAgg) {
                return "noAggiornamenti";
            }
            return "ok";
        }

        /**
         * Sends each operation's uncommitted range in final mode, then moves its mark; with 7
         * inserts queued and 3 committed, it sends indices 3 to 6 and sets arrivatoInsert to 7. A
         * RuntimeException is logged and rethrown to stop the run.
         */
        protected void commit() {
            if (arrivatoInsert - strInsertCont != 0) {
                try {
                    interpreter.executeCommandGruppo(cInsert, true, arrivatoInsert, strInsertCont, strInsert);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                arrivatoInsert = strInsertCont;
            }
            if (arrivatoUpdate - strUpdateCont != 0) {
                try {
                    interpreter.executeCommandGruppo(cUpdate, true, arrivatoUpdate, strUpdateCont, strUpdate);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                arrivatoUpdate = strUpdateCont;
            }
            if (arrivatoDelete - strDeleteCont != 0) {
                try {
                    interpreter.executeCommandGruppo(cDelete, true, arrivatoDelete, strDeleteCont, strDelete);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                arrivatoDelete = strDeleteCont;
            }
        }

        /**
         * Dismiss then show puts the dialog up before the work starts; the show is skipped when
         * the Activity is gone or finishing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialogGenerale != null) {
                dialogGenerale.setCancelable(false);
                dialogGenerale.dismiss();
                if (reference != null && reference.get() != null && !reference.get().isFinishing())
                    dialogGenerale.show();
            }
        }

        /**
         * The published text is ignored, and the view is rebuilt from count and tot. With both at
         * 0 the division gives NaN, which the int cast turns into 0.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (count == 0) {
                tvProgresso.setText(R.string.connessione_in_corso);
            } else {
                tvProgresso.setText(R.string.scaricamento_in_corso);
            }
            float pr = ((float) count / tot); //da pr avrò tot : progress = pr : max_progress
            progress.setProgress((int) (max_progress * pr));
            progress.setText(count + " / " + tot);
        }

        /**
         * Only dismisses; a cancelled run shows no result and does not call backFromSync.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (dialogGenerale != null) dialogGenerale.dismiss();
            } catch (Exception e) {
            }
        }

        /**
         * Saves the sync date only on "ok", shows the outcome, then either hands the first pages
         * to SyncImmagini or calls the delegate directly. Failures in the first block are ignored,
         * and failures in the second still end in backFromSync.
         */
        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                if ("ok".equals(result)) salvaConfigSyncDate();
                showDialog(result);
            } catch (Exception e) {
            }
            try {
                if (dialogGenerale != null)
                    dialogGenerale.dismiss();
                //se ci sono immagini disponibili
                ArrayList<CosmoElement> pagine = Controller.getPrimePagine();
                if (pagine.size() != 0) {
                    System.out.println("pagine");
                    new SyncImmagini(reference.get(), pagine);
                } else {
                    System.out.println("no pagine");
                    backFromSync();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                backFromSync();
            }
        }

        /**
         * The callback reaches the Activity only when it is still referenced and implements
         * SyncDelegate.
         */
        private void backFromSync() {
            Activity activity = reference.get();
            if (activity instanceof SyncDelegate) {
                ((SyncDelegate) activity).backFromSync();
            }

        }
    }

    /**
     * "ok" and "noAggiornamenti" map to string resources, and null maps to the error text. Any
     * other string, such as a *** server message, is shown as it is.
     */
    private void showDialog(final String result) {
        LayoutInflater li = LayoutInflater.from(reference.get());
        ViewGroup container;
        // The container only supplies layout params for inflation and is taken from whichever
        // product list this dialog's layout holds.
        if (findViewById(R.id.products_list_smartphone) == null) {
            container = (ViewGroup) findViewById(R.id.products_list);
        } else {
            container = (ViewGroup) findViewById(R.id.products_list_smartphone);
        }
        View promptsView = li.inflate(R.layout.alert_dialog, container, false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(reference.get());

        alertDialogBuilder.setView(promptsView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        IxroRexButton okButton = (IxroRexButton) promptsView.findViewById(R.id.ok_button);
        IxroRexTextView tv_message = (IxroRexTextView) promptsView.findViewById(R.id.message);
        String msg = "";
        if (result != null && result.equals("ok")) {
            msg = reference.get().getResources().getString(R.string.sincronizzazione_terminata);
        } else if (result != null && result.equals("noAggiornamenti")) {
            msg = reference.get().getResources().getString(R.string.no_update);
        } else if (result == null) {
            msg = reference.get().getResources().getString(R.string.sync_error);
        } else {
            msg = result;
        }
        tv_message.setText(msg);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a successful run refreshes an AccountActivity's last sync; every close
                // restores user-controlled rotation.
                if (result != null && result.equals("ok")) {
                    Activity activity = reference.get();
                    if (activity instanceof AccountActivity) {
                        AccountActivity accountActivity = (AccountActivity) activity;
                        accountActivity.setLastSync();
                    }
                }
                reference.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                alertDialog.dismiss();
            }
        });


        alertDialog.show();
    }

    //utilizzato per salvare la data di sincronizzazione
    private void salvaConfigSyncDate() {
        // dataSync is set only when the header parsed, so a run without it saves nothing.
        if (dataSync != null) {
            Controller.saveConfLastSync(formatter.format(dataSync));
            try {
                Config config = Controller.getConfig(reference.get());
                // Makes the saved previous version equal the current one, so later sync URLs send
                // the same value in both segments.
                if (!config.versione.equals(config.versione_precedente)) {
                    config.versione_precedente = config.versione;
                    Controller.save(config);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
