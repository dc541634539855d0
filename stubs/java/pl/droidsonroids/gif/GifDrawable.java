// Stand-in for android-gif-drawable (the real one decodes in native code): a drawable of the GIF's
// first frame, as Android's own decoder reads it.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    /**
     * The result never animates, unlike the real GifDrawable, which plays every frame of the GIF.
     */
    public GifDrawable(Resources res, int id) throws IOException {
        super(res, firstFrame(res, id));
    }

    private static Bitmap firstFrame(Resources res, int id) throws IOException {
        Bitmap bitmap;
        try (InputStream in = res.openRawResource(id)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode GIF resource " + id);
        }
        return bitmap;
    }
}
