/*
 * Small stand-in for the AndroidPdfViewer library's PDFView (not served by any registry here),
 * written from the app's calls only. The real view renders pages with a native library that cannot
 * run here, so this one is a plain text view: load() shows the name of the file or asset it was
 * given.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.io.File;

public class PDFView extends AppCompatTextView {

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file.getName());
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {

        private final String source;

        private Configurator(String source) {
            this.source = source;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public void load() {
            setText(source);
        }
    }
}
