// Stand-in for the PDF viewer (a renderer is not rebuilt here): it takes the options, checks that
// the file is a readable PDF and hands any failure to the error listener; it draws no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PDFView extends RelativeLayout {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private OnErrorListener onErrorListener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator enableDoubletap(boolean enable) { return this; }

        public Configurator swipeVertical(boolean vertical) { return this; }

        public Configurator defaultPage(int page) { return this; }

        public Configurator showMinimap(boolean show) { return this; }

        public Configurator enableAnnotationRendering(boolean enable) { return this; }

        /**
         * The password is ignored in this stub. The library uses it to open an encrypted PDF.
         */
        public Configurator password(String password) { return this; }

        public Configurator showPageWithAnimation(boolean animate) { return this; }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public void load() {
            byte[] head = new byte[5];
            try (FileInputStream in = new FileInputStream(file)) {
                if (in.read(head) != 5 || !new String(head, "ISO-8859-1").equals("%PDF-")) {
                    throw new IOException("not a PDF: " + file);
                }
            } catch (IOException e) {
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                }
            }
        }
    }
}
