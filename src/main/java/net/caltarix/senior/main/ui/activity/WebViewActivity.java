/*
 * Hosts a web page in a CustomWebView and adapts the native head bar to it. A WebViewHelper owns
 * page loading and the page bridge, reporting title info and bar visibility back through the UI
 * handler set in onCreate. The activity calls into the page with numeric event ids on resume and
 * from the self-check exit dialog. The URL comes from the OpenNewWebPage parcelable and is loaded
 * only after global layout completes, once titleView is available. Scroll position, login,
 * activity results and two bus events (product bought, play list updated) further adjust the bar,
 * reload the page or refresh the cached play list.
 */
package net.caltarix.senior.main.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.event.UpdatePlayList;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.main.ui.view.CustomWebView;
import net.caltarix.senior.main.ui.view.HeadBarSimpleView;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.main.webengine.WebViewHelper;
import net.caltarix.senior.mediaplayer.bean.PlayListResultBean;
import net.caltarix.senior.mediaplayer.biz.MediaBiz;
import net.caltarix.senior.mediaplayer.event.ProductBuySucceedMessage;
import net.caltarix.senior.user.model.PreProductBean;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.IntentKey;
import net.caltarix.senior.util.PreferenceUtil;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewActivity extends BaseActivity {
    @BindView(R.id.define_h5_webview)
    public CustomWebView webView;
    @BindView(R.id.define_head_bar_layout)
    public HeadBarSimpleView headBarLayoutView;
    protected WebViewHelper webViewHelper;
    /**
     * Set by the page through onBarVisibilityChanged. onResume turns a true value into one refresh
     * call to the page and then resets it.
     */
    protected boolean pendingReload = false;
    protected WebViewContract.OpenNewWebPage openNewWebPage;
    public TextView titleView;
    /**
     * Latest title info reported by the page. It is null until the first report, which keeps the
     * scroll listener and initHeadBar on their default paths.
     */
    protected WebViewContract.TitleInfo titleInfo;
    /**
     * Resolved once in onCreate so the title and scroll callbacks can switch the head bar
     * background without looking up resources each time.
     */
    private int emptyBgColor = 0;
    private int whiteColor = 0;

    public static void start(BaseActivity activity, WebViewContract.OpenNewWebPage openNewWebPage) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(IntentKey.dataKey, openNewWebPage);
        // Pages that ask for a refresh on return are started with request code 1008, the same code
        // WebViewSlideBoardActivity uses for that case.
        if (openNewWebPage.backRefresh) {
            ActivityUtil.startActivity(activity, WebViewActivity.class, bundle, 1008, false);
        } else {
            ActivityUtil.startActivity(activity, WebViewActivity.class, bundle, -1, false);
        }
    }

    public static void startWithUrl(BaseActivity activity, String url) {
        start(activity, new WebViewContract.OpenNewWebPage(url, false, null));
    }

    WebViewContract.PageLoadListener pageLoadListener = new WebViewContract.PageLoadListener() {
        @Override
        public void onLoadUrl(String url) {
        }

        @Override
        public void onLoadProgress(int progress) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        ButterKnife.bind(this);

        setHeadTitle(getString(R.string.app_name));

        emptyBgColor = getResources().getColor(R.color.bg_color_empty);
        whiteColor = getResources().getColor(R.color.white);

        // Created after binding because it needs the bound webView. The listener and UI handler
        // are registered before any URL is loaded in onGlobalLayoutComplete.
        this.webViewHelper = new WebViewHelper(this, this.webView);
        this.webViewHelper.setPageLoadListener(this.pageLoadListener);
        this.webViewHelper.setUiHandler(new WebViewContract.IEventUIHandler() {
            @Override
            public void onTitleInfoChanged(WebViewContract.TitleInfo titleInfo) {
                WebViewActivity.this.titleInfo = titleInfo;
                // A label from the launching intent wins; the page's own labelName is used only
                // when none was supplied.
                if (TextUtils.isEmpty(pageName)) {
                    pageName = titleInfo.labelName;
                }

                // Posted with zero delay so the bar updates run later on the handler's looper
                // rather than inside the helper callback. The runnable reads the titleInfo field
                // when it runs, so if two reports arrive before either runnable runs, both apply
                // the newer one.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setHeadTitle(WebViewActivity.this.titleInfo.title);
                        headBarLayoutView.requestLayout();

                        if (WebViewActivity.this.titleInfo.noDefaultBar) {
                            // 如果超链隐藏原生title bar，那么就不应该有这个分割线了
                            CustomWebView.setBodyBackground(webView, "#f8f8f8");
                            headBarLayoutView.setHeaderDividerLineVisibility(View.GONE);
                            headBarLayoutView.setHeadBackgroundColor(emptyBgColor);
                            titleView.setVisibility(View.GONE);
                        } else {
                            headBarLayoutView.setHeadBackgroundColor(whiteColor);
                        }

                        // h5_product_detail修改背景色
                        if (!TextUtils.isEmpty(pageName) && ("h5_product_detail".equalsIgnoreCase(pageName) || "h5_topic_list".equalsIgnoreCase(pageName))) {
                            // The page name check ignores case, so either label, in any case, also
                            // gets the light gray page background.
                            CustomWebView.setBodyBackground(webView, "#f8f8f8");
                        }
                    }
                }, 0);

            }

            @Override
            public void onBarVisibilityChanged(boolean isVisible) {
                // Only recorded here; nothing changes until the next onResume reads it.
                pendingReload = isVisible;
            }

            @Override
            public void onUrlChanged(String newUrl) {
            }

            @Override
            public String handleEvent(int eventId, JsonObject data) {
                return null;
            }
        });

        // The observer serves the whole window's view tree, so this runs after a scroll anywhere
        // in it, but it reads only the web view's own scroll offset.
        webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Flags start as divider shown and shadow hidden. For example, scrollY 0 keeps
                // divider 1 and shadow 0, while scrollY 120 gives divider 0 and shadow 1. With
                // noDefaultBar the divider is forced to 0 in both cases, and the title and
                // background follow the scroll instead: hidden title on the empty color at the
                // top, visible title on white once scrolled.
                int showDivider = 1;
                int showShadow = 0;
                int scrollY = webView.getScrollY();
                if (scrollY == 0) {
                    showShadow = 0;
                } else {
                    showDivider = 0;
                    showShadow = 1;
                }

                if (titleInfo != null && titleInfo.noDefaultBar) {
                    if (scrollY == 0) {
                        titleView.setVisibility(View.GONE);
                        headBarLayoutView.setHeadBackgroundColor(emptyBgColor);
                    } else {
                        titleView.setVisibility(View.VISIBLE);
                        headBarLayoutView.setHeadBackgroundColor(whiteColor);
                    }
                    showDivider = 0;
                }

                headBarLayoutView.setHeaderDividerLineVisibility(showDivider != 0 ? View.VISIBLE : View.GONE);
                headBarLayoutView.setHeaderShadowVisibility(showShadow != 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onGlobalLayoutComplete(View rootView) {
        super.onGlobalLayoutComplete(rootView);
        // titleView can be read from the head bar only once layout is done, and the noDefaultBar
        // branches in the title and scroll callbacks use it.
        this.titleView = this.headBarLayoutView.getTitleView();
        this.titleView.getPaint().setFakeBoldText(true);

        Intent intent = getIntent();
        if (intent.hasExtra(IntentKey.dataKey)) {
            this.openNewWebPage = (WebViewContract.OpenNewWebPage) intent.getParcelableExtra(IntentKey.dataKey);
            // Storing the intent's label before loading means onTitleInfoChanged keeps it instead
            // of taking the page's labelName.
            pageName = this.openNewWebPage.labelName;
        }

        this.webViewHelper.loadUrl(this.openNewWebPage.url);
    }

    @Override
    public void onLoginUserInfo(UserInfo userInfo) {
        super.onLoginUserInfo(userInfo);
        if (this.webView != null) {
            // Reloads the current page after a login so its content reflects the logged-in user.
            this.webView.reload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.webViewHelper != null) {
            // Forwarded to the helper with every request code, including 1008 from pages started
            // with backRefresh.
            this.webViewHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void goBack() {
        //特殊处理：h5_homework_selfCheck页面
        if ("h5_homework_selfCheck".equalsIgnoreCase(pageName)) {
            // On the self-check page, back opens a save prompt instead of leaving. Save sends
            // event 33 to the page and leaves this activity open, while not saving finishes it
            // through ActivityUtil.
            CustomDialog2.showTextDialog(this,
                    getString(R.string.quit_self_evaluation_title),
                    getString(R.string.quit_self_evaluation_message),
                    getString(R.string.save_str),
                    getString(R.string.not_save_str),
                    //有更改 保存
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != webViewHelper) webViewHelper.callJs(33, "");
                        }
                    },
                    //没有更改 不保存
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtil.finishActivity(WebViewActivity.this);
                        }
                    });
        } else {
            super.goBack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When initHeadBar returns true, event 91 goes to the page and pendingReload is cleared,
        // so one bar visibility signal triggers one refresh.
        if (this.initHeadBar()) {
            if (null != webViewHelper) webViewHelper.callJs(91, "");
            this.pendingReload = false;
        }
    }

    private boolean initHeadBar() {
        // Returns true when the page flagged a pending reload, or when this page was not opened
        // with backRefresh but its title info asks for it. Example: pendingReload false,
        // openNewWebPage.backRefresh false and titleInfo.backRefresh true give true, and because
        // onResume clears only pendingReload, that page is told to refresh on every resume. Before
        // the first title report titleInfo is null and the result is false.
        if (!this.pendingReload) {
            if (this.openNewWebPage != null && !this.openNewWebPage.backRefresh) {
                if (this.titleInfo != null && this.titleInfo.backRefresh) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductBuySucceedMessage(final ProductBuySucceedMessage message) {
        if (webViewHelper == null) {
            return;
        }
        webViewHelper.onProductBought(WebViewActivity.this, message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePlayListMessage(UpdatePlayList message) {
        if (message != null && message.product != null) {
            refreshPlayList(message.product);
        }
    }

    /**
     * Reloads the play list only when the updated product is the one whose play list is cached
     * under the play_list_data preference. The cached JSON is parsed and its product id compared
     * ignoring case, so a cached id abc1 matches an update for ABC1. An empty cache, a null parse
     * result or a different product leaves everything unchanged.
     */
    private void refreshPlayList(PreProductBean product) {
        if (product == null) {
            return;
        }
        String productJson = PreferenceUtil.getString(WebViewActivity.this, "play_list_data", "");
        if (TextUtils.isEmpty(productJson)) {
            return;
        }
        PlayListResultBean localProduct = GsonHelper.fromJson(PlayListResultBean.class, productJson);
        if (localProduct != null && localProduct.product != null) {
            if (localProduct.product.productId.equalsIgnoreCase(product.productId)) {
                MediaBiz.getInstance().loadPlayList(WebViewActivity.this, product.productId, new SimpleObserver<PlayListResultBean>(WebViewActivity.this));
            }
        }
    }

}
