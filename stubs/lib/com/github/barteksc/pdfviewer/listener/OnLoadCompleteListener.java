// Stand-in for the PDF viewer library's OnLoadCompleteListener in this build.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
