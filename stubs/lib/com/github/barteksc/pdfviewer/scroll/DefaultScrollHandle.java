// Stand-in for the PDF viewer library's DefaultScrollHandle in this build: pages are not
// rendered, so there is nothing to scroll and this handle is an empty view.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.view.View;

public class DefaultScrollHandle extends View {

    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
