// Stand-in for the PDF viewer library's PDFView in this build. It reads the document's bytes and
// reports its page count to the listeners; rendering is not rebuilt, so the view draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final String TAG = "PDFView";
    /** A page object: "/Type /Page" not followed by "s", which would be a page tree node. */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private boolean recycled = true;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri, null);
    }

    /**
     * The stream is read to its end but not closed; it stays the caller's.
     */
    public Configurator fromStream(InputStream stream) {
        return new Configurator(null, stream);
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * True until a document has loaded, and again after recycle().
     */
    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
        pageCount = 0;
    }

    /**
     * Loads on the calling thread, so the listeners have been told when load() returns.
     */
    private void load(Configurator config) {
        recycle();
        try {
            pageCount = countPages(readBytes(config));
        } catch (IOException e) {
            if (config.errorListener != null) {
                config.errorListener.onError(e);
            } else {
                Log.e(TAG, "load pdf failed", e);
            }
            return;
        }
        recycled = false;
        if (config.loadListener != null) {
            config.loadListener.loadComplete(pageCount);
        }
        if (config.pageChangeListener != null) {
            config.pageChangeListener.onPageChanged(config.defaultPage, pageCount);
        }
    }

    private byte[] readBytes(Configurator config) throws IOException {
        InputStream input = config.uri != null
                ? getContext().getContentResolver().openInputStream(config.uri) : config.stream;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4 * 1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) != -1) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            if (config.uri != null) input.close();
        }
        return output.toByteArray();
    }

    /**
     * Counts the page objects; when there are none in plain text (compressed object streams),
     * falls back to the largest /Count, which is the root page tree's.
     */
    private static int countPages(byte[] bytes) throws IOException {
        String text = new String(bytes, "ISO-8859-1");
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF document");
        }
        int pages = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        if (pages == 0) {
            matcher = COUNT.matcher(text);
            while (matcher.find()) {
                pages = Math.max(pages, Integer.parseInt(matcher.group(1)));
            }
        }
        return pages;
    }

    public class Configurator {

        private final Uri uri;
        private final InputStream stream;
        private int defaultPage;
        private OnLoadCompleteListener loadListener;
        private OnErrorListener errorListener;
        private OnPageChangeListener pageChangeListener;

        private Configurator(Uri uri, InputStream stream) {
            this.uri = uri;
            this.stream = stream;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            errorListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChangeListener = listener;
            return this;
        }

        /** Pages are not rendered, so no page error is ever reported. */
        public Configurator onPageError(OnPageErrorListener listener) {
            return this;
        }

        /** Pages are not rendered, so annotations are not either. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /** Pages are not rendered, so the handle is not shown. */
        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        /** Pages are not rendered, so there is no gap to set. */
        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
