/*
 * Shows one activity's title, publish time and HTML body, fetched by the id carried in arg3 of the
 * Action argument. onCreateView puts a loading view into the content layout, configures the
 * WebView and starts loadActivity. On success the filled content view replaces the loading view;
 * on error a failure view does, and reloadFragment retries. Both the toolbar back button and the
 * system back go through shouldInterceptBack. On destroy, cookies, cache and history are cleared
 * and the WebView is destroyed.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.AppService;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.ActivityInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.UiUtils;

public class ActivityInfoFragment extends BaseFragment {
    private String activityId;
    private WebView webView;
    private ProgressBar progressBar;
    private View contentView;
    private TextView titleView;
    private TextView timeView;

    private void bindActivity(ActivityInfo info) {
        titleView.setText(info.getTitle());
        timeView.setText(info.getPublish_time_format());
        // The body arrives as HTML text rather than a URL, so it is loaded as data with UTF-8
        // encoding.
        webView.loadDataWithBaseURL(null, info.getContent(), "text/html", "utf-8", null);
    }

    private void loadActivity() {
        AppService.getInstance(getContext()).getActivityInfo(activityId, new Callback<ActivityInfo>() {
            @Override
            public void onError(String errorCode, String message) {
                // Both callbacks clear the layout first, so the loading view is replaced rather
                // than stacked.
                getContentLayout().removeAllViews();
                getContentLayout().addView(createFailureView());
            }

            @Override
            public void onSuccess(ActivityInfo activityInfo) {
                bindActivity(activityInfo);
                getContentLayout().removeAllViews();
                getContentLayout().addView(contentView);
            }
        });
    }

    /**
     * Removes session and persistent cookies, then the WebView's cache and history; any exception
     * is swallowed so teardown continues.
     */
    public void clearWebCookies(Context context) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();

            webView.clearCache(true);
            webView.clearHistory();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // Always returns true and so consumes the back press: it goes back one page if the WebView
        // has history, otherwise it finishes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
        return true;
    }

    /**
     * Reloads the page and fetches the info again, so a tap on the failure view retries the
     * request.
     */
    @Override
    public void reloadFragment() {
        // Does nothing before onCreateView has assigned webView.
        if (webView != null) {
            webView.clearCache(true);
            webView.reload();
            loadActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because it is attached to the content layout only after
        // loading succeeds.
        contentView = inflater.inflate(R.layout.fragment_activity_detail, null);
        getContentLayout().addView(this.createLoadingView());
        View layout_top = contentView.findViewById(R.id.layout_top);
        UiUtils.fitStatusBar(getContext(), layout_top);
        // Expects the serializable argument to be an Action whose arg3 holds the activity id.
        Action action = (Action) this.getSerializableArgument();
        this.activityId = action.arg3;
        contentView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldInterceptBack();
            }
        });
        titleView = contentView.findViewById(R.id.activity_title);
        timeView = contentView.findViewById(R.id.activity_time);
        progressBar = contentView.findViewById(R.id.pb_webview_load);
        webView = (WebView) contentView.findViewById(R.id.customWebView);
        // Enables JavaScript, plus a wide viewport with overview mode and a single-column layout,
        // so pages fit the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and becomes visible again when a later load reports lower
                // progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The activity may already be gone when the title arrives.
                if (getActivity() != null)
                    getActivity().setTitle(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        loadActivity();
        return getContentLayout();
    }


    @Override
    public void onDestroy() {
        // Cookie and cache cleanup runs before super.onDestroy, and the WebView is destroyed last.
        clearWebCookies(getContext());
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
