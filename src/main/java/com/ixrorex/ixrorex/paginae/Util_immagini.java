/*
 * Helpers for image and document files. They check whether a page image exists, save a page image,
 * decode document images sized to the screen, and copy a file into the external cache. All paths
 * come from Controller's folder getters, and caricaImmagineProdottoView relies on
 * decodeSampleBitmap.
 */
package com.ixrorex.ixrorex.paginae;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.widget.ImageView;

import com.ixrorex.ixrorex.sync.Controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Page images kept in Controller.getFolderPagine() and document files in getFolderDocumenti().
 */
public class Util_immagini {

    public static boolean checkifImageExists(String imgName) {
        return new File(Controller.getFolderPagine(), imgName).exists();
    }

    /**
     * Saves the bitmap under the given name, as PNG for a .png name and as JPEG otherwise.
     */
    public static void saveImage(Bitmap bitmap, String imgName, Context context) throws Exception {
        // The extension check ignores case: 'A.PNG' gives PNG, while 'a.jpg' or a name with no
        // extension gives JPEG.
        Bitmap.CompressFormat format = imgName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = new FileOutputStream(new File(Controller.getFolderPagine(), imgName));
        try {
            // The quality of 90 affects JPEG only; PNG is lossless and ignores it.
            bitmap.compress(format, 90, out);
        } finally {
            // Closed in finally, so the file handle is released even when compress throws.
            out.close();
        }
    }

    /**
     * Decodes the file at the largest power-of-two reduction that still covers reqWidth x reqHeight.
     */
    public static Bitmap decodeSampleBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved size still meets both limits. A 4000x3000 image for
        // 1000x700 goes 1, 2 (2000x1500), 4 (1000x750). At 8 it would be 500x375, which is too
        // small, so the sample stays 4.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void caricaImmagineProdottoView(Activity activity, ImageView view, String file) {
        // The screen size in pixels is the required size, so the image is reduced only while it
        // still covers the whole screen.
        Point size = Util.dimensionScreen(activity);
        view.setImageBitmap(decodeSampleBitmap(Controller.getFolderDocumenti() + "/" + file, size.x, size.y));
    }

    /**
     * Copies folder + file into the activity's external cache folder, where the mail intent
     * attaches it from.
     */
    public static void copyFile(String folder, String file, Activity activity) {
        try {
            // Both paths are plain concatenations with no separator added, so folder must end with
            // '/' and file must begin with one.
            InputStream in = new FileInputStream(folder + file);
            OutputStream out = new FileOutputStream(activity.getExternalCacheDir() + file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal that the copy did not happen.
            e.printStackTrace();
        }
    }
}
