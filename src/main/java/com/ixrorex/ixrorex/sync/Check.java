/*
 * Asks the server whether updates are available and reacts to the answer. Creating a Check starts
 * one shared static CheckTask. Its onPreExecute shows a progress dialog and loads the Config.
 * doInBackground posts the device and version details to HttpHandler.checkURL. onPostExecute
 * matches the reply string: the two "updateok" variants start a Sync and save the check time.
 * "updateno" saves the check time and returns to the activity. Any other outcome reports a
 * connection or server problem.
 */
package com.ixrorex.ixrorex.sync;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.view.CustomProgressDialog;
import com.ixrorex.ixrorex.view.MainActivity;
import com.ixrorex.ixrorex.view.SyncDelegate;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Check {
    /**
     * Pattern for the stored last-check time: 24-hour clock, down to seconds.
     */
    private static final String format = "yyyy-MM-dd HH:mm:ss";
    CustomProgressDialog dialog;
    /**
     * Shared by every Check. onPostExecute sets it back to null so the next Check builds a fresh
     * task, because an AsyncTask runs only once.
     */
    public static CheckTask task = null;
    /**
     * Held weakly so the running task does not keep the activity alive; get() can return null once
     * the activity is gone.
     */
    private final WeakReference<Activity> reference;

    /**
     * When false, result messages are suppressed and the check runs silently.
     */
    private final boolean manual;


    /**
     * Written on the UI thread in onPreExecute before doInBackground reads it.
     */
    private Config config = null;

    private final SimpleDateFormat formatter = new SimpleDateFormat(format);


    public Check(Activity parent, boolean manual) {
        this.reference = new WeakReference<Activity>(parent);
        this.manual = manual;
        this.dialog = new CustomProgressDialog(parent);
        // a single shared task: a check already running is not started again
        if (task == null)
            task = new CheckTask();
        if (task.getStatus() != AsyncTask.Status.RUNNING)
            task.execute();
    }

    /**
     * Called on every outcome that does not start a Sync, and only if the activity implements
     * SyncDelegate.
     */
    private void backFromSync() {
        Activity parent = this.reference.get();
        if (parent instanceof SyncDelegate) {
            ((SyncDelegate) parent).backFromSync();
        }
    }

    private void showDialog(String dialogMessage) {
        if (manual) {
            Controller.showDialog(dialogMessage, reference.get());
        }

    }

    /**
     * Called only when the server answered with a recognised update status, never after connection
     * or server failures.
     */
    private void salvaConfigCheckDate() {
        Controller.saveConfLastCheck(formatter.format(new Date()));
    }

    /**
     * Hands over to Sync with the same activity and manual flag.
     */
    private void sincronizza() {
        new Sync(this.reference.get(), manual);
    }

    class CheckTask extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
            config = Controller.getConfig(reference.get());
        }

        @Override
        protected String doInBackground(Void... params) {

            String res = null;

            // An empty string is not null, so onPostExecute falls through to the last branch and
            // reports a server problem.
            if (config == null)
                return "";

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            // A missing last_sync, or the literal text "null", is sent as an empty value.
            nameValuePairs.add(new BasicNameValuePair("lastSync",
                    (config.last_sync == null || config.last_sync.equals("null")) ? "" : config.last_sync));
            nameValuePairs.add(new BasicNameValuePair("tipo", "aggiornamenti"));
            nameValuePairs.add(new BasicNameValuePair("device_token", config.device_token));
            nameValuePairs.add(new BasicNameValuePair("platform", "android"));
            nameValuePairs.add(new BasicNameValuePair("version", config.versione));
            nameValuePairs.add(new BasicNameValuePair("previous_version", config.versione_precedente));
            System.out.println("device token " + config.device_token);


            String url = HttpHandler.checkURL;

            PackageInfo pInfo;
            try {
                pInfo = reference.get().getPackageManager().getPackageInfo(reference.get().getPackageName(), 0);
                // Appends a second version pair holding the installed versionName after the
                // configured one; if the package lookup fails, only the configured value is sent.
                nameValuePairs.add(new BasicNameValuePair("version", pInfo.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            nameValuePairs.add(new BasicNameValuePair("device", Controller.getDevice(reference.get())));

            try {
                // Any exception leaves res null, which onPostExecute treats as either no
                // connection or a server problem.
                res = HttpHandler.sendPost(nameValuePairs, url);
            } catch (Exception e) {
                e.printStackTrace();
                return res;

            }

            return res;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            dialog.dismiss();

            Activity parent = reference.get();
            if (parent instanceof MainActivity)
                ((MainActivity) parent).stopProgress();

            if (result != null && result.equals("updateokapp")) {
                sincronizza();
                salvaConfigCheckDate();
                // The activity is recreated right after the Sync is constructed.
                reference.get().recreate();

            } else if (result != null && result.equals("updateok")) {
                if (parent instanceof MainActivity)
                    ((MainActivity) parent).setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                sincronizza();
                salvaConfigCheckDate();
            } else if (result != null && result.equals("updateno")) {
                showDialog(reference.get().getResources().getString(R.string.no_update));
                salvaConfigCheckDate();
                backFromSync();
            } else if (result == null && !Controller.testConnessione(reference.get())) {
                showDialog(reference.get().getResources().getString(R.string.no_connection));
                backFromSync();
            } else {
                showDialog(reference.get().getResources().getString(R.string.server_problem));
                backFromSync();
            }
            task = null;
        }
    }

}
