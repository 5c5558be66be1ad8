// Stand-in for the PDF viewer library's OnPageErrorListener in this build. Pages are not
// rendered here, so no page ever fails and this listener is never called.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}
