/*
 * Shows the about screen: onCreate inflates the layout, binds views through ButterKnife, sets the
 * title and fills the version label. A click on the website row opens a browser, the update row
 * asks AppUpdateBiz for an update check, and the agreement row opens an in-app web page built from
 * a base URL.
 */
package net.caltarix.senior.main.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.biz.AppUpdateBiz;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.telephone.TelephoneUtil;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.tv_app_version)
    TextView mTvAppVersion;
    @BindView(R.id.red_dot)
    View red_dot;

    public static void start(BaseActivity activity) {
        ActivityUtil.startActivity(activity, AboutActivity.class, null, 0, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding has to follow setContentView so the ids can be found in the inflated layout;
        // mTvAppVersion stays null until this call.
        ButterKnife.bind(this);
        setHeadTitle(getString(R.string.about_label_str));

        initHeadBar();
    }

    private void initHeadBar() {
        mTvAppVersion.setText(getString(R.string.cur_app_version_label_str, TelephoneUtil.getVersionName(this)));
    }

    @OnClick(R.id.ll_official_website)
    public void onClick() {
        TelephoneUtil.openBrowser(this, "https://website.example");
    }

    /**
     * Both ids share one handler and are told apart by view id; any other id falls through the
     * switch and does nothing.
     */
    @OnClick({R.id.check_update, R.id.item_agreement})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_update:
                checkUpdate();
                break;
            case R.id.item_agreement:
                // The URL is the ApiConst base address followed by /appopen/agreement.
                final String url = ApiConst.getSmartFactoryH5Url2(this) + "/appopen/agreement";
                WebViewActivity.startWithUrl(this, url);
                break;
        }
    }


    @Override
    public void onGlobalLayoutComplete(View rootView) {
        super.onGlobalLayoutComplete(rootView);
    }


    private void checkUpdate() {
        // This manual check passes true, while MainActivity passes false for its automatic check
        // after the first layout.
        AppUpdateBiz.getInstance().checkUpdate(this, true);
    }

}
