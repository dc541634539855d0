/*
 * Displays one Documenti passed through the intent, using a web view, a PDF viewer, a video player
 * and a zoomable image view chosen by boolean extras. Each flag that is true makes its own view
 * visible and loads the content into it, and local files are read from
 * Controller.getFolderDocumenti(). The share button works only when the document's mail field
 * equals 1. inviaMail then sends either the link as plain text or the file as an attachment.
 * Attachments whose dimensione is too large are refused, and a missing mail app is reported with a
 * dialog built by Alert.
 */
package com.ixrorex.ixrorex.paginae;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.paginae.Documenti;
import com.ixrorex.ixrorex.sync.Controller;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.teltevel.gmailattach.UtilsMail;

import java.io.File;

public class ActivityVisualizzazioneDocumenti extends Activity implements OnErrorListener {

    /**
     * A file document whose documento.dimensione is above this value gets an alert instead of a
     * mail intent.
     */
    private static final int MAX_DIM_MAIL = 7;
    private static final String TAG = "VisulizzazioneDocumenti";
    /**
     * Display flags read from the intent, each defaulting to false; url also decides between
     * sending a link and sending an attachment in inviaMail, and the others pick the attachment's
     * MIME type.
     */
    private boolean url;
    private boolean pdf;
    private boolean video;
    private boolean immagine;
    Documenti documento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_visualizzazione_documenti);
        WebView webView = (WebView) findViewById(R.id.webView);
        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        TouchImageView immagineView = (TouchImageView) findViewById(R.id.touchView);
        Intent intent = getIntent();
        // documento is dereferenced right away for mail, link, name and file, so the intent must
        // carry it.
        documento = (Documenti) intent.getSerializableExtra(Controller.PASSING_DOCUMENTO);
        url = intent.getBooleanExtra(Controller.PASSING_LINK, false);
        pdf = intent.getBooleanExtra(Controller.PASSING_PDF, false);
        video = intent.getBooleanExtra(Controller.PASSING_VIDEO, false);
        immagine = intent.getBooleanExtra(Controller.PASSING_IMMAGINE, false);

        // Both the close button and its surrounding container finish the activity, so a tap
        // anywhere on that area closes the screen.
        View btnCloseView = findViewById(R.id.buttonCloseDocumentContainer);
        View btnClose = findViewById(R.id.buttonCloseDocument);
        btnCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button btnCondividi = (Button) findViewById(R.id.btnCondividi);
        // Any value other than 1 disables the share button and makes it nearly transparent, so
        // inviaMail is never reached for such documents.
        if (documento.mail == 1) {
            btnCondividi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inviaMail();
                }
            });
        } else {
            btnCondividi.setEnabled(false);
            btnCondividi.setAlpha(0.1f);
        }
        TextView txtNome = (TextView) findViewById(R.id.textNomeDocumento);
        webView.loadUrl(documento.link);
        txtNome.setText(documento.nome);
        //--------------------------------------------------
        // LINK
        if (url) {
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            // Loading the URL in this WebView and returning true keeps navigation inside the
            // screen instead of handing links to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // The WebView's error description is shown as a short toast; the page itself
                    // stays as loaded.
                    Toast.makeText(ActivityVisualizzazioneDocumenti.this.getApplicationContext(), description, Toast.LENGTH_SHORT).show();
                }
            });
        }
        //---------------------------------------------
        //PDF
        if (pdf) {
            pdfView.setVisibility(View.VISIBLE);
            // PDFs are read from the local documents folder, where the download task stores
            // documents under the last segment of their file name.
            String path = Controller.getFolderDocumenti() + "/" + documento.file;
            File file = new File(path);
            // Load failures go to onError on this activity, which only logs them.
            pdfView.fromFile(file).
                    enableDoubletap(true)
                    .swipeVertical(true)
                    .defaultPage(1)
                    .showMinimap(false)
                    .onError(this)
                    .enableAnnotationRendering(false)
                    .password(null)
                    .showPageWithAnimation(true)
                    .load();
        }
        //--------------------------------------------
        //VIDEO
        if (video) {
            videoView.setVisibility(View.VISIBLE);
            findViewById(R.id.containerAllegati).setBackgroundColor(ContextCompat.getColor(this, R.color.col_nero));
            MediaController vidController = new MediaController(this) {
                @Override
                public void show() {
                    super.show();
                }

                @Override
                public void hide() {
                    super.hide();
                }
            };
            // Anchoring the controller to the video view places the playback controls over the
            // video.
            vidController.setAnchorView(videoView);
            videoView.setMediaController(vidController);
            videoView.setVideoPath(Controller.getFolderDocumenti() + "/" + documento.file);
            videoView.start();

        }
        //-------------------------------------------
        //IMMAGINE
        if (immagine) {
            immagineView.setVisibility(View.VISIBLE);
            findViewById(R.id.containerAllegati).setBackgroundColor(ContextCompat.getColor(this, R.color.col_nero));
            // The black container background set above frames the image, which Util_immagini loads
            // by file name into the zoomable view.
            Util_immagini.caricaImmagineProdottoView(this, immagineView, documento.file);
        }
    }

    /**
     * Invia dialogo di scelta del client mail
     */
    private void inviaMail() {
        // Link documents are shared as plain text containing the link, so no file or size check is
        // involved.
        if (url) {
            String subject = getResources().getString(R.string.subject_mail_link) + " " + documento.nome;
            String message = getResources().getString(R.string.message_mail_link) + " " + documento.link;

            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            mailIntent.putExtra(Intent.EXTRA_TEXT, message);
            mailIntent.setType("text/plain");
            // When no app can handle the intent, startActivity throws, and the catch shows the
            // noApp alert instead.
            try {
                startActivity(mailIntent);
            } catch (Exception e) {
                Alert(getResources().getString(R.string.noApp));
            }
        } else {
            String subject = getResources().getString(R.string.subject_mail) + " " + documento.nome;
            String message = getResources().getString(R.string.message_mail) + " " + documento.nome;
            if (documento.dimensione > MAX_DIM_MAIL) {
                Alert(getResources().getString(R.string.elemento_troppo_grande));
            } else {
                // The document file is copied before the mail intent is built, and the intent
                // receives only documento.file as the attachment name.
                Util_immagini.copyFile(Controller.getFolderDocumenti().getAbsolutePath(), "/" + documento.file, ActivityVisualizzazioneDocumenti.this);
                Intent mailIntent = UtilsMail.getSendEmailIntent(ActivityVisualizzazioneDocumenti.this, null, subject, message, documento.file);
                // Overrides the MIME type set by getSendEmailIntent for PDFs; images and videos
                // are handled by extension below.
                if (pdf) {
                    mailIntent.setType("application/pdf");
                }
                if (immagine || video) {
                    String end = Util.getFileNameEnd(documento.file);
                    // Matching is exact, so an extension such as "JPG" or "jpeg" matches no case
                    // and keeps the type getSendEmailIntent set.
                    switch (end) {
                        case "gif":
                            mailIntent.setType("image/gif");
                            break;
                        case "jpg":
                            mailIntent.setType("image/jpeg");
                            break;
                        case "png":
                            mailIntent.setType("image/png");
                            break;
                        case "mp4":
                            mailIntent.setType("video/mp4");
                            break;
                        case "m4v":
                            mailIntent.setType("video/x-m4v");
                            break;
                        case "mov":
                            mailIntent.setType("video/quicktime");
                            break;
                    }

                }
                try {
                    startActivity(mailIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Alert(getResources().getString(R.string.noApp));
                }
            }
        }
    }

    /**
     * Mostra un messaggio di errore
     */
    private void Alert(String message) {
        // Cancelable dialog with a single button whose null listener only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Attenzione!");
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNegativeButton("Ok", null);
        final AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * PDF load errors are logged only; the user sees no message.
     */
    @Override
    public void onError(Throwable t) {
        Log.d(TAG, "Errore pdf");
    }
}
