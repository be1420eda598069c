/*
 * A WebView subclass that sets up its own chrome client and page client in the constructor and
 * passes page events to two host-supplied delegate interfaces. Progress reaching 100, new titles,
 * main-frame load errors and URL overrides go to the page-client delegate. File-chooser requests
 * go to the chrome-client delegate when one is set. The page-client delegate is called directly
 * from these events, so it must be set before a page is loaded. The chrome-client delegate is
 * optional.
 */
package com.tds.xdg.architecture.utils.web;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TDSWebView extends WebView {

    private static final String TAG = "TDSWebView";

    /**
     * Receives page-level events. The boolean from shouldOverrideUrlLoading is handed back to the
     * WebView unchanged: true stops the WebView from loading the URL itself, and false lets it
     * load.
     */
    public interface TDSWebViewClientDelegate {
        void onReceivedTitle(String title);

        void onPageLoadingCompleted();

        void showErrorView();

        boolean shouldOverrideUrlLoading(String url);
    }

    /**
     * Receives the page's file-input requests. Whoever implements it must eventually invoke the
     * given ValueCallback with the chosen Uri or Uri array.
     */
    public interface TDSWebChromeClientDelegate {
        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams);
    }

    /**
     * Read by the anonymous clients at event time, not captured at construction, so replacing it
     * later affects the next event.
     */
    TDSWebViewClientDelegate webViewClientDelegate;

    TDSWebChromeClientDelegate webChromeClientDelegate;

    /**
     * Chains to the two-argument constructor with null attributes so that all client and settings
     * setup lives in one place.
     */
    public TDSWebView(Context context) {
        this(context, null);
    }

    public void setWebViewClientDelegate(TDSWebViewClientDelegate webViewClientDelegate) {
        this.webViewClientDelegate = webViewClientDelegate;
    }

    public void setWebChromeClientDelegate(TDSWebChromeClientDelegate webChromeClientDelegate) {
        this.webChromeClientDelegate = webChromeClientDelegate;
    }

    public TDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100. Only the exact value 100 counts as completion.
                if (newProgress == 100) {
                    // 加载完成
                    webViewClientDelegate.onPageLoadingCompleted();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 标题不是网址本身时才回调
                if (!getUrl().contains(title)) {
                    webViewClientDelegate.onReceivedTitle(title);
                }
            }

            /**
             * 网页 input file 标签的文件选择，交给 webChromeClientDelegate 处理。
             */
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                // It has no @Override because the public WebChromeClient declares no such method.
                // With no delegate, nothing is done and the callback is never invoked.
                if (null != webChromeClientDelegate) {
                    webChromeClientDelegate.openFileChooser(callback, acceptType, capture);
                }
            }

            /**
             * 文件选择回调，有 webChromeClientDelegate 时交给它处理，否则走 WebChromeClient 的默认处理。
             * filePathCallback 是网页传递过来的回调，fileChooserParams 是网页 input 标签的参数。
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                if (null != webChromeClientDelegate) {
                    return webChromeClientDelegate.onShowFileChooser(webView, filePathCallback,
                            fileChooserParams);
                }
                // The base implementation returns false, so the WebView shows no chooser.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 加载出错
                if (request.isForMainFrame()) { // 主框架发生错误
                    // Loading a blank page clears the WebView's built-in error page before the
                    // delegate shows its own error view.
                    view.loadUrl("about:blank");
                    webViewClientDelegate.showErrorView();
                    return;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only this String overload is handled, so the WebResourceRequest overload keeps
                // its default behaviour.
                return webViewClientDelegate.shouldOverrideUrlLoading(url);
            }
        });

        final WebSettings webSettings = getSettings();

        String ua = webSettings.getUserAgentString();
        // Skipped when the default agent is null, which avoids producing a string that starts with
        // "null".
        if (null != ua) {
            // Keeps the default agent and appends fixed SDK tags so servers can tell this
            // WebView's traffic apart.
            webSettings.setUserAgentString(ua + " TapSDK 2.x  XD-Intl.SDK " + "5.x");
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Database storage goes into the app-private "cache" directory, which getDir creates if it
        // is missing. It is resolved through the application context.
        webSettings.setDatabasePath(getContext().getApplicationContext().getDir("cache",
                Context.MODE_PRIVATE).getPath());
        webSettings.setDomStorageEnabled(true);

    }
}
