// Stand-in for the mail-attachment helper: an ACTION_SEND intent with subject, text and the file
// that Util_immagini.copyFile put in the external cache folder attached.
package com.teltevel.gmailattach;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class UtilsMail {

    public static Intent getSendEmailIntent(Context context, String email, String subject, String text, String fileName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (email != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(context.getExternalCacheDir(), fileName)));
        return intent;
    }
}
