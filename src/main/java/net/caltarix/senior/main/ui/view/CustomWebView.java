/*
 * WebView preset for app pages, with JavaScript, DOM storage, zoom and mixed content enabled, link
 * clicks kept in this view, and loads cancelled on certificate errors. Every single-argument
 * loadUrl carries the headers built by HttpRequester. Two static helpers run small scripts on any
 * WebView to restyle the page body.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.caltarix.senior.util.net.HttpRequester;

public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WebSettings webSetting = getSettings();
        // 设置是否支持缩放
        webSetting.setSupportZoom(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setDefaultTextEncodingName("UTF-8");
        setFocusable(true);
        setFocusableInTouchMode(true);
        // setMixedContentMode exists from Lollipop on; compatibility mode lets a secure page load
        // some insecure content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 设置Web视图客户端
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Loading through view.loadUrl keeps navigation inside this view and, since view
                // is this CustomWebView, goes through the override that adds headers; returning
                // true tells the WebView the host handled the URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void loadUrl(String url) {
        // The two-argument loadUrl is not overridden, so callers that pass their own headers skip
        // buildHeaders.
        super.loadUrl(url, HttpRequester.buildHeaders(getContext()));
    }

    public static void setContentTopPadding(WebView webView, int topPadding) {
        // topPadding is an int, so it needs no escaping; a value of 48 yields a padding-top of
        // 48px.
        webView.loadUrl("javascript:(function(){ document.body.style.paddingTop = '"+topPadding+"px'})();");
    }

    public static void setBodyBackground(WebView webView, String cssStyle) {
        // 转义后再拼入脚本中的字符串字面量
        String escapedStyle = cssStyle == null ? null : cssStyle.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are escaped first so the ones added for quotes and line breaks are not
        // doubled: url('a.png') becomes url(\'a.png\'). A null style is concatenated as the text
        // null.
        webView.loadUrl("javascript:(function(){ document.body.style.background = '"+escapedStyle+"'})();");
    }

}
