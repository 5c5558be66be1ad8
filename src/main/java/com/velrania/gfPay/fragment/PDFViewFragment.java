/*
 * Shows a PDF in a PDFView from one of three sources carried by the Action argument: a download
 * URL, a share URI string or a file Uri, checked in that order. For a URL it first looks for a
 * cached copy in external storage named by the MD5 of the URL. On a miss it downloads the file.
 * When the SD card is available, a background thread copies the body to that cache path and a
 * Handler message then reloads from it; otherwise the response stream is rendered directly. The
 * fragment itself is the load, page and error listener, and those callbacks close the loading
 * dialog; onDestroy closes the held stream and recycles the view.
 */
package com.velrania.gfPay.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.velrania.gfPay.R;
import com.velrania.gfPay.api.AppService;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.DeviceUtils;
import com.velrania.gfPay.image.Md5Utils;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.image.StringUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * 显示PDF文件的fragment
 * 可通过下载地址(pdfUrl)或Uri(shareUrl、fileUri)显示PDF文件
 */
public class PDFViewFragment extends BaseFragment implements OnPageChangeListener, OnLoadCompleteListener,
        OnPageErrorListener, OnErrorListener {

    /**
     * Assigned in onCreateView before any load starts; both load methods configure it on the UI
     * thread.
     */
    PDFView pdfView;

    private Uri fileUri;
    /**
     * Kept in a field so onDestroy can close the response stream if the fragment goes away first.
     */
    private InputStream pdfStream;
    private String pdfUrl;
    private String shareUrl;
    private LinearLayout backLayout;
    /**
     * Nothing happens on page change; the method exists because the fragment registers itself as
     * the page-change listener.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    /**
     * The page count is unused; a finished load only ends the loading dialog.
     */
    @Override
    public void loadComplete(int nbPages) {
        dismissDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        backLayout = view.findViewById(R.id.back);
        UiUtils.setStatusBarMode(getActivity(), false);
        UiUtils.fitStatusBar(getContext(), backLayout);
        pdfView = view.findViewById(R.id.pdfView);
        // arg3 holds the download URL, arg4 the share URI string and obj a Uri, all read from the
        // same Action.
        Action action = (Action) getSerializableArgument();
        Uri pdfUri = null;
        pdfUrl = action.arg3;
        shareUrl = action.arg4;
        fileUri = (Uri) action.obj;
        // Only the first non-empty source is used: with both arg3 and arg4 set, arg4 is ignored
        // and the share button stays hidden.
        if (!TextUtils.isEmpty(pdfUrl)) {
            // The MD5 of the URL is the cache key, so the same URL maps to the same file on every
            // visit.
            pdfUri = getLocalPdfUri(Md5Utils.md5(pdfUrl));
            // Only this branch shows the loading dialog; loadComplete, onError, onPageError and a
            // failed download dismiss it.
            showLoading();
            if (pdfUri == null) {
                downloadPdf();
            } else {
                loadFromUri(pdfUri);
            }
        } else if (!TextUtils.isEmpty(shareUrl)) {
            // The parsed Uri is held in a final local so the click listener can capture it.
            final Uri shareUri = pdfUri = Uri.parse(shareUrl);
            view.findViewById(R.id.iv_share).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringUtils2.shareFile(getContext(), shareUri);
                }
            });
            if (pdfUri != null) {
                loadFromUri(pdfUri);
            }
        } else if (fileUri != null) {
            loadFromUri(fileUri);
        }
        // Back finishes the whole host activity, not just this fragment.
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * Starts the request; the success callback chooses between caching to disk and streaming
     * straight into the view.
     */
    private void downloadPdf() {
        AppService.getInstance(getContext()).downloadFile(pdfUrl,
                new Callback<ResponseBody>() {
                    @Override
                    public void onError(String code, String msg) {
                        // On a failed download the dialog closes and the error message is shown as
                        // a toast.
                        dismissDialog();
                        UiUtils.showToast(getContext(), msg);
                    }

                    @Override
                    public void onSuccess(ResponseBody result) {
                        pdfStream = result.byteStream();
                        // 需要缓存时先写入本地文件再显示，否则直接从流显示
                        if (DeviceUtils.isSdCardAvailable()){
                            saveStreamToFile(pdfStream);
                        }else{
                            loadFromStream(pdfStream);
                        }
                    }
                });
    }

    /**
     * Returns null when either the directory or the file is missing, which callers treat as a
     * cache miss. For example, a URL whose MD5 is abc resolves to abc.pdf in that directory. On
     * Android N and later it returns a content Uri from FileProvider; on earlier versions it
     * returns a plain file Uri.
     */
    private Uri getLocalPdfUri(String filename){
        filename += ".pdf";
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/samplecorp/");
        if (!dir.exists()){
            return null;
        }
        File pdfFile = new File(dir, filename);
        if (!pdfFile.exists()){
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return FileProvider.getUriForFile(getContext(), "com.alphapay.mchapp.FileProvider", pdfFile);
        }
        return Uri.fromFile(pdfFile);
    }

    /**
     * Returns early when the activity is no longer alive. Otherwise it posts the load to the UI
     * thread, so it may be called from the Handler or any other thread.
     */
    private void loadFromUri(final Uri uri) {
        if (!isActivityAlive()){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdfView.fromUri(uri)
                        .defaultPage(0)
                        .onPageChange(PDFViewFragment.this)
                        .enableAnnotationRendering(true)
                        .onLoad(PDFViewFragment.this).onError(PDFViewFragment.this)
                        .scrollHandle(new DefaultScrollHandle(getContext()))
                        .spacing(10) // in dp
                        .onPageError(PDFViewFragment.this).load();
            }
        });

    }

    /**
     * Uses the same builder settings as loadFromUri but reads from the stream. Its guard checks
     * only for a null or finishing activity.
     */
    private void loadFromStream(final InputStream input) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdfView.fromStream(input)
                        .defaultPage(0)
                        .onPageChange(PDFViewFragment.this)
                        .enableAnnotationRendering(true)
                        .onLoad(PDFViewFragment.this).onError(PDFViewFragment.this)
                        .scrollHandle(new DefaultScrollHandle(getContext()))
                        .spacing(10) // in dp
                        .onPageError(PDFViewFragment.this).load();
            }
        });
    }

    /**
     * The copy runs on a new thread so disk and network reads stay off the main thread. The file
     * name is built exactly as in getLocalPdfUri so the Handler finds the same file.
     */
    private void saveStreamToFile(final InputStream input) {
        new Thread() {
            @Override
            public void run() {
                try {
                    int bytesRead;
                    byte[] buf = new byte[4 * 1024]; // 4kb
                    String filename = Md5Utils.md5(pdfUrl) + ".pdf";
                    //文件根目录
                    File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/samplecorp/");
                    // The result of mkdirs is ignored; if the directory cannot be made,
                    // FileOutputStream throws and the catch branch runs.
                    dir.mkdirs();
                    File pdfFile = new File(dir, filename);
                    OutputStream output = null;
                    try {
                        output = new FileOutputStream(pdfFile);
                            while ((bytesRead = input.read(buf)) != -1) {
                                output.write(buf, 0, bytesRead);
                            }
                        output.flush();
                        // Message 0 is sent on success and on every failure alike; the handler
                        // then loads whatever file exists at the cache path. A failed copy leaves
                        // none, so a later visit downloads again.
                        messageHandler.sendEmptyMessage(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removing the partial file keeps a truncated copy from being taken as a
                        // cached PDF later.
                        pdfFile.delete();
                        messageHandler.sendEmptyMessage(0);
                    } finally {
                        // Both streams are closed whether the copy succeeded or failed.
                        if (input != null) input.close();
                        if (output != null) output.close();
                    }
                } catch (IOException e) {
                    // This outer catch receives IOExceptions thrown while closing the streams.
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * No Looper is passed, so the Handler binds to the thread that creates the fragment. It checks
     * for the cache file again rather than relying on how the copy ended.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                final Uri fileUri = getLocalPdfUri(Md5Utils.md5(pdfUrl));
                if (fileUri != null){
                    loadFromUri(fileUri);
                } else {
                    dismissDialog();
                }
            }
        }
    };

    @Override
    public void onError(Throwable t) {
        dismissDialog();
    }

    /**
     * 页面加载失败时调用
     */
    @Override
    public void onPageError(int page, Throwable t) {
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        // Cleanup order is stream first, then the view; recycle is skipped when the view is
        // already recycled.
        super.onDestroy();
        if (pdfStream != null) {
            try {
                pdfStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pdfView != null && !pdfView.isRecycled()) {
            pdfView.recycle();
        }
    }
}
