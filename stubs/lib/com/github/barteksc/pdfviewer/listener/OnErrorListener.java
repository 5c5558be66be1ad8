// Stand-in for the PDF viewer library's OnErrorListener in this build.
package com.github.barteksc.pdfviewer.listener;

/**
 * Told when the document cannot be read or is not a PDF.
 */
public interface OnErrorListener {

    void onError(Throwable t);
}
