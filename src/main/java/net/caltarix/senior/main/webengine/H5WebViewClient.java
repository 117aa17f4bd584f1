/*
 * Reports page start, finish and load errors to an IEventHandler, and keeps link navigation inside
 * the same WebView. At page start the handler's shouldOverrideUrl decides whether the URL may
 * stay; when it returns false, loading stops and a local blank asset page is shown. Clicked links
 * with the tel scheme start a phone call through TelephoneUtil when the WebView's context is an
 * Activity; any other URL is loaded into the same view.
 */
package net.caltarix.senior.main.webengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.util.telephone.TelephoneUtil;

public class H5WebViewClient extends WebViewClient {
    private WebViewContract.IEventHandler eventHandler;// 接口引用，用于对H5页面事件的处理

    public H5WebViewClient(WebViewContract.IEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * (处理SSL证书问题)
     *
     * @see WebViewClient#onReceivedSslError(android.webkit.WebView,
     * android.webkit.SslErrorHandler, android.net.http.SslError)
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // Android默认的处理方式
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The URL check runs before the handler is told the page started.
        handlePageStart(view, url, favicon);
        if (eventHandler != null) {
            eventHandler.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (eventHandler != null) {
            eventHandler.onPageFinished(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView from handling the URL itself; handleUrlLoading loads it
        // explicitly instead.
        return handleUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtil
                .error("WebView", "ErrorCode:" + errorCode + " \\r\\n" + description
                        + " \\r\\n" + "失败url-->" + failingUrl);
        if (eventHandler != null) {
            eventHandler.onErrorUrl(failingUrl);
        }
    }

    /**
     * 页面开始加载时检查URL，不允许时停止并加载空白页
     *
     * @param webView
     * @param url
     * @param bitmap
     */
    public void handlePageStart(WebView webView, String url, Bitmap bitmap) {
        LogUtil.info(url);
        // A false result means the URL is not allowed in this WebView.
        if (!eventHandler.shouldOverrideUrl(url)) {
            //停止以及空白
            stopAndBlank(webView);
        }
    }

    /**
     * 加载URL
     *
     * @param view
     * @param url
     * @return 始终为true
     */
    public boolean handleUrlLoading(WebView view, String url) {
        // 判断是否为特殊scheme，防止跳转失败
        if (!handleTelScheme(view.getContext(), url)) {
            view.loadUrl(url);//this method 用于加载URL
        }
        // True even for tel links in a non-Activity context, since those fall through to loadUrl
        // like ordinary URLs.
        return true;

    }

    /**
     * 处理电话的占位方案
     *
     * @param context
     * @param url
     * @return
     */
    public boolean handleTelScheme(Context context, String url) {
        Uri uri = Uri.parse(url);
        // Only tel URLs opened from an Activity context are handled; the number is the part after
        // the scheme, e.g. tel:12345 gives 12345.
        if (uri != null && "tel".equalsIgnoreCase(uri.getScheme()) && context instanceof Activity) {
            TelephoneUtil.callPhone(uri.getSchemeSpecificPart(), (Activity) context);
            return true;
        }
        return false;
    }

    /**
     * 停止空白
     *
     * @param webView
     */
    public final void stopAndBlank(WebView webView) {
        if (webView != null) {
            // Loading is stopped first so the rejected page does not keep loading before the blank
            // page replaces it.
            webView.stopLoading();
            webView.loadUrl("file:///android_asset/blank.html");
        }
    }
}
