/*
 * Shows a web page in a WebView under the app's own top bar. onCreateView takes the URL, title and
 * two flags from the Action argument, configures the WebView, registers JsBridge as window.android
 * and loads the page. Back navigation, from the top bar or from the page through the bridge, walks
 * WebView history before finishing the activity. Links to another scheme, host or port are handed
 * to an outside app, and the two bridge commands call AppService and, on success, reload the page
 * with its cache cleared. onDestroy wipes cookies, cache and history before destroying the
 * WebView.
 */
package com.velrania.gfPay.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.AppService;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.ActionH5;
import com.velrania.gfPay.common.AppConfig;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

public class CustomH5Fragment extends BaseFragment {

    private boolean hideTopBar = false;
    private boolean shareEnabled = false;
    /**
     * When true the URL loads without the headers from AppConfig.buildHeaders.
     */
    private boolean loadWithoutHeaders = false;
    /**
     * Start URL; shouldOverrideUrlLoading also uses its scheme, host and port to decide which
     * links stay in this WebView.
     */
    private String url;
    private String pageTitle;

    private WebView webView;
    private ProgressBar progressBar;


    /**
     * Always reports the back press as handled: it steps back in the WebView history, or finishes
     * the activity when on the first page. The top bar back arrow calls it too.
     */
    @Override
    public boolean shouldInterceptBack() {
        if(webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            getActivity().finish();
            return true;
        }
    }

    /**
     * clearCache(true) also deletes the disk cache, so the reload goes to the network despite the
     * LOAD_CACHE_ELSE_NETWORK mode; it does nothing before the WebView exists.
     */
    @Override
    public void reloadFragment() {
        if(webView!=null) {
            webView.clearCache(true);
            webView.reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_h5, null);
        Action action = (Action)getSerializableArgument();

        RelativeLayout topLayoutView = (RelativeLayout) view.findViewById(R.id.layout_top);
        // arg3 is the URL, arg4 the title, arg9 hides the top bar and arg10 skips the request
        // headers.
        url = action.arg3;
        pageTitle = action.arg4;
        hideTopBar = action.arg9;
        loadWithoutHeaders = action.arg10;

        progressBar = (ProgressBar) view.findViewById(R.id.pb_webview_load);
        if (!hideTopBar) {
            topLayoutView.setVisibility(View.VISIBLE);
        } else {
            topLayoutView.setVisibility(View.GONE);
        }
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldInterceptBack();
            }
        });
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ImageView shareView = (ImageView) view.findViewById(R.id.ivShare);
        if(shareEnabled) {
            shareView.setVisibility(View.VISIBLE);
            int index = url.indexOf("?");
            if(index >= 0) {
                String params = url.substring(index+1);
            }
        } else {
            shareView.setVisibility(View.GONE);
        }
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        TextView titleView = (TextView)view.findViewById(R.id.customweb_title);
        // A non-empty passed title stays fixed; when empty, onPageFinished fills the bar from the
        // page's own title.
        if (!TextUtils.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
        }

        // The top bar is padded for the status bar only in immersive mode.
        if (UiUtils.isImmersiveMode()) {
            UiUtils.fitStatusBar(getContext(), topLayoutView);
        }

        //实例化WebView对象
        webView = (WebView) view.findViewById(R.id.customWebView);
        //设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages may open windows from script and use the wide viewport; LOAD_CACHE_ELSE_NETWORK
        // serves any cached copy even if expired and goes to the network only when nothing is
        // cached.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);//设置开启dom缓存

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; a later load reports less than 100 and shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                //将标题内容传递给Activity
                if (getActivity() != null) {
                    // Skipped when the fragment has no activity, when getActivity returns null.
                    getActivity().setTitle(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // Used only when no title was passed; the page title is passed through
                // StringUtils2.truncate with limit 20.
                if (TextUtils.isEmpty(pageTitle)) {
                    String title = view.getTitle();
                    titleView.setText(StringUtils2.truncate(title, 20));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links of the page's own site (scheme, host and port) load in this WebView,
                // where the "android" bridge is; any other site opens in the browser.
                Uri target = Uri.parse(url);
                Uri start = Uri.parse(CustomH5Fragment.this.url);
                // Uri.getPort is -1 when the URL names no port, so a link with an explicit default
                // port, such as :443 on https, counts as another site and opens outside. Returning
                // true on both paths means the WebView never loads a link by itself.
                if (TextUtils.equals(target.getScheme(), start.getScheme()) && TextUtils.equals(target.getHost(), start.getHost())
                        && target.getPort() == start.getPort()) {
                    //在当前WebView中加载链接
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        // No app on the device opens this link; it stays unopened.
                    }
                }
                return true;
            }
        });

        //"android"是JS代码中window下的对象名，所有的js方法都要从这个对象里面取
        webView.addJavascriptInterface(new JsBridge(), "android");
        if(loadWithoutHeaders) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, AppConfig.buildHeaders(this.getContext(), url));
        }

        return view;
    }


    /**
     * clearWebSession runs first because it still uses webView for clearCache and clearHistory,
     * which must happen before webView.destroy().
     */
    @Override
    public void onDestroy() {
        clearWebSession(getContext());
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        EventBus.getDefault().unregister(this);
    }
    /**
     * CookieManager is shared by every WebView in the app, so this removes all its cookies, not
     * just this page's; sync flushes the change. Any exception is swallowed so onDestroy carries
     * on.
     */
    public void clearWebSession(Context context){
        try{
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
            webView.clearCache(true);
            webView.clearHistory();
        }catch(Exception e){

        }
     }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Exposed to page script as window.android. Its methods run on a WebView background thread,
     * which is why back() posts its work to the WebView.
     */
    public class JsBridge {

        /**
         * An empty command is ignored; otherwise the JSON is parsed into ActionH5 and only the two
         * MONDELAY types act, any other type does nothing. Each shows a loading dialog and calls
         * AppService; on error it toasts the server message, on success it toasts a confirmation
         * and reloads the page with cleared cache.
         */
        @JavascriptInterface
        public void appCmd(String cmd) {
            if (TextUtils.isEmpty(cmd)) return;
            Gson gson = new GsonBuilder().create();
            ActionH5 actionH5 = gson.fromJson(cmd, ActionH5.class);

            if (ActionH5.OpType.CMD_JOIN_MONDELAY.equals(actionH5.type)) {
                showLoadingWithMessage(getString(R.string.loading_process));
                AppService.getInstance(getContext()).applyMonDelay(new Callback<String>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        UiUtils.showToast(getContext(), errorMsg);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(String response) {
                        UiUtils.showToast(getContext(), R.string.home_balance_join_activity_ok);
                        dismissDialog();
                        reloadFragment();
                    }
                });
            } else if (ActionH5.OpType.CMD_CANCEL_MONDELAY.equals(actionH5.type)) {
                showLoadingWithMessage(getString(R.string.loading_process));
                AppService.getInstance(getContext()).cancelMonDelay(new Callback<String>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        UiUtils.showToast(getContext(), errorMsg);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(String response) {
                        reloadFragment();
                        UiUtils.showToast(getContext(), R.string.home_balance_cancel_activity_ok);
                        dismissDialog();
                    }
                });
            }
        }

        @JavascriptInterface
        public void back() {
            // WebView methods must be called on its UI thread, so the history check and goBack are
            // posted to it.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if(webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }

        /**
         * RESULT_OK closes the activity at once; any other code behaves like back().
         */
        @JavascriptInterface
        public void back(int result) {
            if(result==Activity.RESULT_OK) {
                getActivity().finish();
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            getActivity().finish();
                        }
                    }
                });
            }
        }
    }
}
