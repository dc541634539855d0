/*
 * Builds a URL-encoded body from the form map on a background thread and posts it through
 * HttpHandler. Back on the main thread, it tells FormActivity whether the error dialog is needed.
 */
package com.ixrorex.ixrorex.sync;

import android.os.AsyncTask;

import com.ixrorex.ixrorex.model.FormParam;
import com.ixrorex.ixrorex.view.FormActivity;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts the request form to the server in the background, then tells the activity whether it
 * went wrong.
 */
public class SendForm {

    /**
     * The task starts inside the constructor, so creating a SendForm sends the form at once.
     */
    public SendForm(final Map<FormParam, String> params, final FormActivity activity) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                StringBuilder post = new StringBuilder();
                try {
                    for (Map.Entry<FormParam, String> entry : params.entrySet()) {
                        if (post.length() > 0) {
                            post.append('&');
                        }
                        // Each key is written as its constant name and each value is UTF-8
                        // encoded, so a key K with value 'a b' becomes K=a+b.
                        post.append(entry.getKey().name()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                } catch (Exception e) {
                    // An encoding failure skips the post entirely and reports a null result.
                    return null;
                }
                return HttpHandler.sendPost(post.toString(), HttpHandler.sendURL);
            }

            @Override
            protected void onPostExecute(String result) {
                // true means failure. Any reply other than 'ok' after trimming, or a null result,
                // shows the error.
                activity.showDialog(result == null || !result.trim().equals("ok"));
            }
        }.execute();
    }
}
