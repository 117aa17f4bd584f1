/*
 * Connects a CustomWebView to its hosting BaseActivity and carries numbered requests between web
 * pages and native code in both directions. The constructor installs a chrome client that forwards
 * titles and progress to an optional page-load listener. It also registers a bridge object built
 * with this helper under the JavaScript name nativeBridge, and a web view client built with this
 * helper. Page requests arrive in onPassData as a type number plus JSON text; types without their
 * own case go to the optional UI handler. Native answers go back through callJs, which only works
 * between onPageFinished and the next onPageStarted. settlementOpened records that a payment
 * screen was opened from here, and onProductBought depends on that flag.
 */
package net.caltarix.senior.main.webengine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RatingBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.homework.model.NoteInputParameter;
import net.caltarix.senior.homework.ui.activity.NoteInputActivity;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.login.ui.LoginActivity;
import net.caltarix.senior.main.biz.AppUpdateBiz;
import net.caltarix.senior.main.event.UpdatePlayList;
import net.caltarix.senior.main.ui.activity.MainScanActivity;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.ui.activity.WebViewSlideBoardActivity;
import net.caltarix.senior.main.ui.fragment.RatingDialogFragment;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.main.ui.view.CustomWebView;
import net.caltarix.senior.mediaplayer.activity.PlayMainActivity;
import net.caltarix.senior.mediaplayer.activity.VideoPlayActivity;
import net.caltarix.senior.mediaplayer.bean.VideoInfo;
import net.caltarix.senior.mediaplayer.event.ProductBuySucceedMessage;
import net.caltarix.senior.picturepreview.activity.PicturePreviewActivity;
import net.caltarix.senior.tablereader.biz.AnswerProcessBiz;
import net.caltarix.senior.tablereader.model.ObjectiveConfirmParameter;
import net.caltarix.senior.tablereader.model.UploadAnswerResult;
import net.caltarix.senior.tablereader.presenter.ObjectiveAnswerConfirmPresenter;
import net.caltarix.senior.tablereader.ui.activity.ObjectiveScanConfirmAct;
import net.caltarix.senior.thirdparty.qiyucs.QiyuCSBiz;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.PreProductBean;
import net.caltarix.senior.user.ui.activity.SettlementBoardActivity;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.IntentKey;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;
import net.caltarix.senior.util.telephone.TelephoneUtil;

/**
 * Implements the event-handler side of WebViewContract, so the web view client and the bridge
 * built in the constructor can call the methods below.
 */
public class WebViewHelper implements WebViewContract.IEventHandler {


    /**
     * Set by openSettlement and never cleared in this class; onProductBought returns early while
     * it is false.
     */
    protected boolean settlementOpened = false;

    /**
     * Title and progress are only forwarded when a listener was set through setPageLoadListener;
     * without one the default behaviour alone runs.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (pageLoadListener != null) {
                pageLoadListener.onLoadUrl(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            if (pageLoadListener != null) {
                pageLoadListener.onLoadProgress(progress);
            }
        }
    };
    CustomWebView webView;

    WebViewContract.PageLoadListener pageLoadListener;

    /**
     * Saved by onErrorUrl so onReloadFailUrl can retry the address the error page replaced; it is
     * null until the first error.
     */
    private String failedUrl;
    private WebViewContract.IEventUIHandler uiHandler;

    private final BaseActivity activity;
    private ResponseToH5 responseToH5;

    /**
     * The bridge is added before any URL is loaded, because a JavaScript interface only becomes
     * visible to pages loaded after it is added.
     */
    public WebViewHelper(BaseActivity baseActivity, CustomWebView webView) {
        this.activity = baseActivity;
        this.webView = webView;
        this.webView.setWebChromeClient(chromeClient);
        webView.addJavascriptInterface(new WebViewContract.BridgeOfH5AndApp(this), "nativeBridge");
        this.webView.setWebViewClient(new H5WebViewClient(this));
        // This first snapshot is replaced by a fresh build on every type 0 request, so it is never
        // served to a page as is.
        responseToH5 = ResponseToH5.build(activity);
        configureCache();
    }

    /**
     * 配置缓存
     */
    public void configureCache() {
        // LOAD_NO_CACHE makes every load ignore cached copies, so reloads always fetch the page
        // again.
        if (this.webView != null) {
            // 不使用缓存
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    /**
     * Does nothing when there is no web view; callJs, onErrorUrl and onReloadFailUrl all load
     * through here.
     */
    public final void loadUrl(final String url) {

        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void setPageLoadListener(WebViewContract.PageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }


    /**
     * The address is stored before the error page is posted, so a reload requested from the error
     * page targets the failed URL and not the error page itself.
     */
    @Override
    public void onErrorUrl(String url) {
        this.failedUrl = url;
        // If the activity has no handler, the failed URL is still saved but the error page is not
        // shown.
        Handler handler = activity.getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl("file:///android_asset/errorpage/error.html");

                }
            });
        }
    }

    @Override
    public void onReloadFailUrl() {
        // A view's handler is null while it is not attached to a window, and in that case nothing
        // is reloaded.
        Handler handler = webView.getHandler();

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(failedUrl);
                }
            });
        }
    }

    /**
     * Answers true for every URL; what that answer changes is decided by the web view client that
     * calls it.
     */
    @Override
    public boolean shouldOverrideUrl(String url) {

        return true;
    }

    /**
     * Returns the response snapshot for type 0, the UI handler's answer or an empty string for
     * unknown types, an empty string when a type 96 user is already logged in, and null for every
     * other case, including a failed type 32 parse.
     */
    @Override
    public String onPassData(int type, String jsonData) {
        LogUtil.info("type=" + type + "jsonData=" + jsonData);
        // dataJson stays null for empty text, invalid JSON or JSON that is not an object, because
        // getAsJsonObject throws on arrays and primitives and that exception is caught.
        JsonObject dataJson = null;
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JsonParser jsonParser = new JsonParser();
                JsonElement parse = jsonParser.parse(jsonData);
                dataJson = parse.getAsJsonObject();
            } catch (Exception e) {
                LogUtil.error("H5数据异常");
            }
        }
        switch (type) {


            // Builds a new snapshot on each call, so the page receives data as of this request,
            // not as of construction.
            case 0:
                responseToH5 = ResponseToH5.build(activity);
                return responseToH5.toString();
            case 37:
                showRatingDialog(dataJson);
                break;

            case 90://新页面打开
                WebViewContract.OpenNewWebPage openPageInfo = GsonHelper.fromJsonElement(WebViewContract.OpenNewWebPage.class, dataJson);
                if (openPageInfo != null) {
                    WebViewActivity.start(activity, openPageInfo);
                }
                break;
            case 91://设置标题窗口

                WebViewContract.TitleInfo titleInfo = GsonHelper.fromJsonElement(WebViewContract.TitleInfo.class, dataJson);
                if (uiHandler != null && titleInfo != null) {
                    uiHandler.onTitleInfoChanged(titleInfo);
                }
                break;
            // A phone request reuses the new-page shape, and the number is read from its url
            // field.
            case 97://拨打电话
                WebViewContract.OpenNewWebPage dialInfo = GsonHelper.fromJsonElement(WebViewContract.OpenNewWebPage.class, dataJson);
                if (dialInfo != null) {
                    TelephoneUtil.dial((Context) activity, dialInfo.url);
                }
                break;
            case 92://大图预览
                WebViewContract.PicturePreview picturePreviewInfo = GsonHelper.fromJsonElement(WebViewContract.PicturePreview.class, dataJson);
                if (picturePreviewInfo != null) {
                    PicturePreviewActivity.start(activity, picturePreviewInfo.images, picturePreviewInfo.activeIndex);
                }

                break;
            case 94://播放音频
                playAudio(dataJson);
                break;
            case 98://弹框提示
                showDialog(dataJson);
                break;
            // Passes the raw text rather than dataJson, because openSettlement parses it directly
            // into a PreProductBean.
            case 11: //支付
                openSettlement(jsonData);
                break;
            case 31:
                WebViewContract.OpenNewWebPage newWebPageInfo = GsonHelper.fromJsonElement(WebViewContract.OpenNewWebPage.class, dataJson);
                if (newWebPageInfo != null) {
                    WebViewSlideBoardActivity.start(activity, newWebPageInfo);
                }
                break;
            // Opens login only when no user info is stored; a logged-in user gets a toast and an
            // empty-string answer instead.
            case 96:
                if (UserBiz.getInstance().getUserInfo((Context) activity) == null) {
                    LoginActivity.start(activity);
                } else {
                    activity.showToast(activity.getString(R.string.has_login));
                    return "";
                }
                break;

            case 940:// 视频播放
                playVideo(dataJson);
                break;
            case 99: //关闭窗口
                ActivityUtil.finishActivity(activity);
                break;
            // The note editor starts from the UI handler's fragment when it has one, otherwise
            // from the activity. onActivityResult forwards a result coded 5001 that carries
            // IntentKey.dataKey back to the page as type 22.
            case 22: //打开笔记录入
                NoteInputParameter parameter = GsonHelper.fromJsonElement(NoteInputParameter.class, dataJson);
                BaseFragment refreshFrom = uiHandler != null ? uiHandler.getFragment() : null;
                if (parameter != null) {
                    if (refreshFrom == null) {
                        NoteInputActivity.startFromActivity(activity, parameter);
                    } else {
                        NoteInputActivity.startFromFragment(refreshFrom, parameter);
                    }
                }
                break;

            case 981://检查更新
                AppUpdateBiz.getInstance().checkUpdate(activity, true);
                break;
            // Closes the activity registered as native_scan_result if it is still open, restarts
            // the subjective scan, then asks the UI to show its bar again.
            case 23://扫描结束

                // 关闭扫描结果页面
                Activity nativeScanResultAct = ActivityUtil.findActivity("native_scan_result");
                if (nativeScanResultAct != null) {
                    nativeScanResultAct.finish();
                }
                MainScanActivity.startSubjectiveScan();
                if (uiHandler != null) {
                    uiHandler.onBarVisibilityChanged(true);
                }
                break;
            case 32: //客观题扫描确认
                ObjectiveConfirmParameter objectiveParam;
                // A null parse result is turned into an exception so that both bad input and null
                // share the same toast and the null return.
                try {
                    objectiveParam = GsonHelper.fromJsonElement(ObjectiveConfirmParameter.class, dataJson);
                    if (objectiveParam == null) {
                        throw new NoSuchFieldException();
                    }
                } catch (Throwable e) {
                    activity.showToast(activity.getString(R.string.net_client_exception));
                    return null;
                }
                // The parameter is handed to the presenter before the confirm screen starts, so it
                // is already there when that screen reads it.
                ObjectiveAnswerConfirmPresenter.setParameter(objectiveParam);
                ObjectiveScanConfirmAct.startConfirm(activity);
                break;
            case 33: //一键阅卷
                // The loading dialog is hidden on both success and error. The activity is closed
                // only when a non-null UploadAnswerResult arrives.
                activity.showLoadingDialog();
                AnswerProcessBiz.getInstance().uploadAnswers(activity, jsonData, new SimpleObserver() {
                    @Override
                    public void onNext(Object obj) {
                        UploadAnswerResult result = (UploadAnswerResult) obj;
                        handleUploadResult(result);
                    }

                    public void handleUploadResult(UploadAnswerResult result) {
                        activity.hideLoadingDialog();
                        if (result != null) {
                            ActivityUtil.finishActivity(activity);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.hideLoadingDialog();
                    }
                });
                break;
            case 95:// 打开客服界面
                QiyuCSBiz.openService(activity, "", "网页", "网页");
                break;
            // Types without their own case go to the UI handler with the parsed object, which may
            // be null.
            default:
                if (uiHandler != null) {
                    return uiHandler.handleEvent(type, dataJson);
                }
                return "";
        }


        return null;
    }

    /**
     * Returns without starting playback when there is no payload or it cannot be mapped to a
     * VideoInfo.
     */
    private void playVideo(JsonObject dataJson) {
        if (dataJson == null) {
            return;
        }
        VideoInfo videoInfo = GsonHelper.fromJsonElement(VideoInfo.class, dataJson);
        if (videoInfo == null) {
            return;
        }
        VideoPlayActivity.start(activity, videoInfo);
    }


    private void openSettlement(String jsonData) {
        // The flag is set before parsing, so it becomes true even if the payload maps to no
        // product.
        settlementOpened = true;
        PreProductBean preProduct = GsonHelper.fromJson(PreProductBean.class, jsonData);
        SettlementBoardActivity.startSettlement(activity, preProduct);
    }

    @Override
    public void onPageStarted(String url) {

        // Clearing the flag makes callJs drop calls made while the new page loads, since the old
        // page's script is going away.
        pageFinished = false;
        if (uiHandler != null) {
            uiHandler.onLabelChanged(url);
        }
    }

    @Override
    public void onPageFinished(String url) {
        pageFinished = true;
        if (uiHandler != null) {
            uiHandler.onUrlChanged(url);
        }
    }


    public void setUiHandler(WebViewContract.IEventUIHandler uiHandler) {
        this.uiHandler = uiHandler;
    }


    public boolean isSettlementOpened() {
        return settlementOpened;
    }


    /**
     * Starts false, so callJs does nothing until the first page has finished loading.
     */
    private boolean pageFinished;

    /**
     * 传来的将是jsonData
     *
     * @param type
     * @param data
     */
    public void callJs(final int type, final String data) {
        // Calls made while no page is finished are dropped, not queued.
        if (pageFinished) {
            LogUtil.info(type + "****" + data);
            // 转义后放入 JS 单引号字符串
            final String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // Backslashes are doubled first, so the backslashes added for quotes and line breaks
            // are not doubled again: it's becomes it\'s, and a\b becomes a\\b. A null data value
            // is concatenated as the text null.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the view's own thread, so callJs can be called from the bridge or
                    // other threads.
                    loadUrl("javascript:callbackFromApp(" + type + ",'" + escaped + "')");
                }
            });
        }
    }

    /**
     * The two checks are independent and can both fire. A 5001 result code with data sends that
     * data as type 22, and request code 1008 always triggers an empty type 91 call, whatever the
     * result code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (5001 == resultCode && data != null &&
                data.hasExtra(IntentKey.dataKey)) {
            callJs(22, data.getStringExtra(IntentKey.dataKey));
        }
        if (1008 == requestCode) {
            callJs(91, "");
        }
    }

    /**
     * Reacts only to purchases after a payment screen was opened here and when the message carries
     * a product. It then refreshes the page with an empty type 91 call, shows a toast on the
     * activity passed in, and posts an UpdatePlayList event for that product.
     */
    public final void onProductBought(BaseActivity activity, ProductBuySucceedMessage message) {

        if (!isSettlementOpened()) return;

        if (message == null || message.product == null) return;
        // 刷新网页
        callJs(91, "");
        // 弹出通知
        ToastHelper.show(activity, activity.getString(R.string.buy_succeed));
        EventBusHelper.post(new UpdatePlayList(message.product));
    }


    /**
     * Missing keys become empty strings, so a page can omit any of the title, content or button
     * text.
     */
    public final void showDialog(JsonObject dataJson) {
        if (dataJson == null) {
            return;
        }

        String title = dataJson.has("title") ? dataJson.get("title").getAsString() : "";
        String content = dataJson.has("content") ? dataJson.get("content").getAsString() : "";
        String btnText = dataJson.has("btnText") ? dataJson.get("btnText").getAsString() : "";


        // The page calls in on its JavaBridge thread; a dialog is made on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog2.showSingleTextDialog(activity, title, content, btnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        });


    }

    /**
     * Either id is passed as null when its key is missing, and playback is started even if both
     * are absent.
     */
    private void playAudio(JsonObject dataJson) {

        if (dataJson == null) {
            return;
        }
        String productId = dataJson.has("productId") ? dataJson.get("productId").getAsString() : null;
        String audioId = dataJson.has("audioId") ? dataJson.get("audioId").getAsString() : null;
        PlayMainActivity.startWithProductAndAudio(activity, productId, audioId);
    }

    /**
     * total defaults to 3 and activeNum to 0 when the page omits them.
     */
    public void showRatingDialog(JsonObject dataJson) {
        if (dataJson == null) {
            return;
        }
        int total = dataJson.has("total") ? dataJson.get("total").getAsInt() : 3;
        int activeNum = dataJson.has("activeNum") ? dataJson.get("activeNum").getAsInt() : 0;
        final RatingDialogFragment dialog = new RatingDialogFragment();
        dialog.setRatingConfig(total, activeNum);
        dialog.setRatingChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Checking fromUser keeps programmatic changes, such as the setRating(1) below,
                // from answering the page.
                if (fromUser) {
                    // A user rating of 0 is raised to 1 on the bar and in the reply, so dragging
                    // to 0 sends activeNum 1 back as type 37.
                    if (rating == 0) {
                        ratingBar.setRating(1);
                        rating = 1;
                    }
                    H5Json h5Json = new H5Json();
                    h5Json.put("activeNum", rating);
                    callJs(37, h5Json.toString());
                    dialog.dismiss();
                }
            }
        });
        // Uses the framework fragment manager with an empty tag; the dialog closes itself after
        // the first change made by the user.
        dialog.show(activity.getFragmentManager(), "");
    }
}
