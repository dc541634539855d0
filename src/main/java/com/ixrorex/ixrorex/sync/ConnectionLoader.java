/*
 * Runs one HTTP request in the background and reports the reply to a delegate. The constructor
 * stores the URL and parameters, then starts a shared static task unless one is already running.
 * The task turns the POST map into name-value pairs, appends the GET map to the URL path and calls
 * HttpHandler.sendPost. A non-null reply goes to loadedData on the UI thread; an exception calls
 * didFail from the worker thread.
 */
package com.ixrorex.ixrorex.sync;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixrorex.ixrorex.view.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConnectionLoader {

    CustomProgressDialog dialog;
    private final WeakReference<Activity> reference;
    ConnectionLoaderDelegate delegate;
    String url;
    HashMap<String, String> params_get;
    HashMap<String, String> params_post;
    /**
     * Shared by every loader and never reset. A constructor call made while a task is running
     * starts nothing, so that loader's request is not sent.
     */
    public static ConnectionLoaderTask task = null;

    public ConnectionLoader(Activity parent, ConnectionLoaderDelegate delegate, String url, HashMap<String, String> params_get, HashMap<String, String> params_post) {
        this.reference = new WeakReference<Activity>(parent);
        dialog = new CustomProgressDialog(parent);
        this.delegate = delegate;


        this.url = url;
        this.params_get = params_get;
        this.params_post = params_post;

        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new ConnectionLoaderTask();
            task.execute();
        }
    }

    class ConnectionLoaderTask extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... obj) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if (params_post != null) {
                for (String key : params_post.keySet()) {
                    // HashMap gives no ordering, so the pairs are sent in an unspecified order.
                    params.add(new BasicNameValuePair(key, params_post.get(key)));
                }
            }
            // GET parameters are appended to the URL as /key/value segments
            if (params_get != null) {
                for (String key : params_get.keySet()) {
                    // The url field itself is extended. For example, "base" with {id=5} becomes
                    // "base/id/5"; several keys follow the HashMap's order.
                    url += "/" + key + "/" + params_get.get(key);
                }
            }

            String res = null;
            try {
                res = HttpHandler.sendPost(params, url);
            } catch (Exception e) {
                e.printStackTrace();
                if (delegate != null)
                    delegate.didFail();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // After a failure the result is null, so only didFail has been called.
            if (delegate != null && result != null)
                delegate.loadedData(result);
        }
    }
}
