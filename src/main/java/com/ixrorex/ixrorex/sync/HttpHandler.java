/*
 * Static helpers for HTTP calls to the sync server. sendGet streams a successful response body
 * into a local file. The two sendPost overloads send either a raw string or form pairs and return
 * the body as text. The image-link builders compose resize-script URLs from the base address. No
 * state is kept between calls, since each request makes its own client or connection, and failures
 * surface as a null result, an "exception" marker string or an HttpException, depending on the
 * method.
 */
package com.ixrorex.ixrorex.sync;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHandler {
    /**
     * The ixrorex.server system property overrides the default, but it is read once at class
     * initialisation, so setting it later changes neither this value nor the endpoint URLs derived
     * from it below.
     */
    static final public String URL = System.getProperty("ixrorex.server", "https://www.catalog-host.example/");
    final static public String sendURL = URL+"syncapp/sendmail";
    final static public String checkURL = URL+"syncapp/check";
    final static public String syncURL = URL+"syncapp/sync";

    /**
     * Returns the File only on status 200. Any other status, or any exception while executing or
     * writing, yields null, which callers treat as nothing downloaded. An existing file is
     * overwritten from the start because FileOutputStream opens without append.
     */
    public static File sendGet(String url, String filename) throws FileNotFoundException {
        File file = null;
        HttpClient httpclient = new DefaultHttpClient();

        HttpGet httpget = new HttpGet(url);
        HttpResponse response;
        try {
            response = httpclient.execute(httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                file = new File(filename);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream outStream = new FileOutputStream(file);
                try {
                    // writeTo copies the whole entity, and the finally closes the stream even when
                    // the copy throws; the catch below then returns null instead of the partly
                    // written file.
                    response.getEntity().writeTo(outStream);
                } finally {
                    outStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Sends the string as the raw request body and returns the response lines joined without their
     * line breaks. Any IOException, including the one getInputStream throws for an error status,
     * gives null. Body and response use the platform default charset.
     */
    public static String sendPost(String post, String stringUrl) {
        String output = null;
        try {
            URL url = new URL(stringUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());

            out.write(post);
            // flush pushes the body out before the response is read; reading getInputStream is
            // what completes the exchange.
            out.flush();

            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            output = sb.toString();
            out.close();
            br.close();
            con.disconnect();
        } catch (IOException e) {
            output = null;
            e.printStackTrace();
            Log.e("Errore invio Form", e.getMessage());
        }
        return output;
    }

    /**
     * Form-encodes the pairs and returns the trimmed body on status 200. A non-200 status throws
     * HttpException, which is not an IOException and so passes both catches. A refused connection
     * returns the literal "exception", and any other IOException is rethrown as HttpException.
     */
    public static String sendPost(List<NameValuePair> nameValuePairs, String url) throws HttpException {
        HttpParams httpParameters = new BasicHttpParams();
        // In milliseconds, so 120000 is two minutes; only connecting is bounded, as no read
        // timeout is set here.
        int timeoutConnection = 120000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        HttpPost httppost = new HttpPost(url);
        String s;
        try {
            // The nested try exists because ConnectException is an IOException: catching it here
            // turns it into a marker string before the outer handler can wrap it in an
            // HttpException.
            try {
                httppost.setEntity(new UrlEncodedFormEntity(
                        nameValuePairs));

                httppost.addHeader(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
                HttpResponse response;
                response = httpClient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != 200) {
                    throw new HttpException("errore");
                }
                // the whole body, however long or split; the content stream is closed
                s = new String(EntityUtils.toByteArray(response.getEntity())).trim();

            } catch (ConnectException e) { //connes rifiutata
                s = "exception";
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new HttpException(e.getMessage());
        }
        return s;
    }

    /**
     * Joins every line of the stream into one string with the terminators dropped, then closes the
     * stream.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        is.close();

        return sb.toString();
    }

    /**
     * Encodes the name under the fixed banner folder. Width and height are appended as float text,
     * so 300 becomes "300.0". If UTF-8 is reported unsupported, only spaces are escaped as %20.
     */
    public static String getBannerImageLink(String link, float width, float height) {
        String result;
        try {
            result = URL + "/scripts/imgresize.php?pic=/immagini/banner/" + URLEncoder.encode(link, "UTF-8") + "&w=" + width + "&h=" + height + "&q=200&hideErrors=1&overdim=1";
        } catch (UnsupportedEncodingException e) {
            result = URL + "/scripts/imgresize.php?pic=/immagini/banner/" + link.replace(" ", "%20") + "&w=" + width + "&h=" + height + "&q=200&hideErrors=1&overdim=1";
        }
        return result;
    }

    /**
     * Same URL shape as getBannerImageLink but with the given path and no banner folder;
     * URLEncoder turns "a b.jpg" into "a+b.jpg".
     */
    public static String getImageLink(String link, float width, float height) {
        String result;
        try {
            result = URL + "/scripts/imgresize.php?pic=" + URLEncoder.encode(link, "UTF-8") + "&w=" + width + "&h=" + height + "&q=200&hideErrors=1&overdim=1";
        } catch (UnsupportedEncodingException e) {
            result = URL + "/scripts/imgresize.php?pic=" + link.replace(" ", "%20") + "&w=" + width + "&h=" + height + "&q=200&hideErrors=1&overdim=1";
        }
        return result;
    }
}
