/*
 * Shows the purchase notes page in a web view, with a progress bar while it loads. initViews
 * builds a WebViewHelper over the bound web view, sets a progress listener and a UI handler on it,
 * and then loads the page.
 */
package net.caltarix.senior.user.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.CustomWebView;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.main.webengine.WebViewHelper;
import net.caltarix.senior.system.ApiConst;

/**
 * 购买注意事项
 */
public class SettlementPrecautionsFragment extends BaseFragment {

    /**
     * Created in initViews over the bound web view; all loading goes through it.
     */
    private WebViewHelper webHelper;

    @BindView(R.id.pb_web_load_states)
    ProgressBar pbWebLoadStates;
    @BindView(R.id.web_view)
    CustomWebView webView;
    @BindView(R.id.define_title)
    TextView titleView;


    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_settlement_board_precautions, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        webHelper = new WebViewHelper(activity, webView);
        titleView.setText(getString(R.string.settlement_precautions_str));
        webHelper.setPageLoadListener(new WebViewContract.PageLoadListener() {
            @Override
            public void onLoadProgress(int newProgress) {
                super.onLoadProgress(newProgress);
                pbWebLoadStates.setProgress(newProgress);
                // Progress of 100 hides the bar; any lower value shows it again if it was hidden,
                // so a later page load shows its progress too.
                if (newProgress == 100) {
                    pbWebLoadStates.setVisibility(View.GONE);
                } else {
                    if (pbWebLoadStates.getVisibility() == View.GONE) pbWebLoadStates.setVisibility(View.VISIBLE);
                }
            }
        });
        // Page events get an empty reply, no fragment is returned, and URL changes are ignored.
        webHelper.setUiHandler(new WebViewContract.IEventUIHandler() {
            @Override
            public String handleEvent(int eventId, JsonObject data) {
                return "";
            }

            @Override
            public BaseFragment getFragment() {
                return null;
            }

            @Override
            public void onUrlChanged(String newUrl) {

            }
        });
        // The page path is appended to the base address ApiConst gives for this activity.
        webHelper.loadUrl(ApiConst.getSmartFactoryH5Url2(activity) + "/appopen/purchase-notes");
    }

}
