/*
 * Small stand-in for the AndroidPdfViewer library's OnPageChangeListener (not served by any
 * registry here), written from the app's calls only.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
