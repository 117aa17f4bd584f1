/*
 * Inflates a layout holding a CustomWebView and a close button. initViews then wraps the web view
 * in a WebViewHelper, gives it a handler that names this fragment, and loads the url from the
 * arguments. onActivityResult passes every result on to that helper.
 */
package net.caltarix.senior.main.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.CustomWebView;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.main.webengine.WebViewHelper;
import net.caltarix.senior.util.IntentKey;

/**
 * Bottom board showing the H5 page given under IntentKey.urlKey. The close button leaves the
 * hosting activity. Results of pages opened from here (note input, request 1008) go back to the
 * page.
 */
public class WebViewSlideBoardFragment extends BaseFragment {

    private CustomWebView webView;
    private WebViewHelper webViewHelper;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is a field inherited from BaseFragment; it is set here as well as returned.
        contentView = inflater.inflate(R.layout.fragment_web_view_slide_board, container, false);
        webView = (CustomWebView) contentView.findViewById(R.id.define_h5_webview);
        contentView.findViewById(R.id.iv_close_board).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing acts on the hosting activity through its goBack, not on this fragment
                // alone.
                activity.goBack();
            }
        });
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The helper is built on the webView found in createView.
        webViewHelper = new WebViewHelper(activity, webView);
        webViewHelper.setUiHandler(new WebViewContract.IEventUIHandler() {
            @Override
            public BaseFragment getFragment() {
                // Names this fragment as the owner of the helper's events.
                return WebViewSlideBoardFragment.this;
            }

            @Override
            public String handleEvent(int eventCode, JsonObject eventData) {
                // Every page event gets an empty string back; no event code is handled here.
                return "";
            }
        });
        // With no arguments or no url under the key, nothing is loaded.
        String url = getArguments() != null ? getArguments().getString(IntentKey.urlKey) : null;
        if (url != null) {
            webViewHelper.loadUrl(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // webViewHelper is null until initViews has run; a result that arrives before then reaches
        // only the base class.
        if (webViewHelper != null) {
            webViewHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
