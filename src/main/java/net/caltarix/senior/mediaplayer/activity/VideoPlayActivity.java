/*
 * Shows a video player above a web page that lists videos, and keeps the two in step. The activity
 * starts with either a serialized VideoInfo or a product id. For a product id it first tries a
 * saved play record; if there is none, it loads the product's videos from the server and plays the
 * first. The web page, loaded once videoInfo is known, reports video switches through event code
 * 942 and receives playback end and purchase notices through callJs. A video without canPlay opens
 * a purchase dialog instead of playing, and a matching purchase event replays it. When user info
 * is present, the playback position is saved as a record on destroy.
 */
package net.caltarix.senior.mediaplayer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.google.gson.JsonObject;

import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.main.biz.AppStatisticsBiz;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.main.ui.view.CustomWebView;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.main.webengine.WebViewHelper;
import net.caltarix.senior.mediaplayer.bean.VideoInfo;
import net.caltarix.senior.mediaplayer.biz.MediaBiz;
import net.caltarix.senior.mediaplayer.biz.VideoPlayRecordBiz;
import net.caltarix.senior.mediaplayer.event.ProductBuySucceedMessage;
import net.caltarix.senior.mediaplayer.view.AliyunPlayerView;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.user.ui.activity.SettlementBoardActivity;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.net.NetworkUtil;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放界面
 */
public class VideoPlayActivity extends BaseActivity {

    @BindView(R.id.aliyunPlayerView)
    AliyunPlayerView aliyunPlayerView;
    @BindView(R.id.webView)
    CustomWebView webView;

    /**
     * Created in initHeadBar; every callJs and loadUrl call goes through it.
     */
    private WebViewHelper webViewHelper;
    /**
     * The current video. It is set from the intent, the server list or web switch events, and is
     * read by record saving, statistics, settlement and the web URL.
     */
    private VideoInfo videoInfo;
    /**
     * Blocks stacked purchase dialogs. It is set after a dialog is shown and cleared by either of
     * its buttons.
     */
    private boolean buyDialogShown = false;

    /**
     * 按视频信息打开播放页
     */
    public static void start(BaseActivity activity, VideoInfo videoInfo) {
        // Without a videoInfo the bundle is empty, so playFromIntent finds no extra and nothing
        // plays.
        Bundle data = new Bundle();
        if (videoInfo != null) {
            data.putSerializable("video_info", videoInfo);
        }
        ActivityUtil.startActivity(activity, VideoPlayActivity.class, data, -1);
    }

    /**
     * 按产品打开播放页，无网络且无播放记录时提示
     */
    public static void startByProductId(BaseActivity activity, String productId, String salepackType) {
        // The record is looked up here only to decide whether an offline start may go ahead;
        // playFromIntent looks it up again.
        VideoInfo loadInfo = VideoPlayRecordBiz.getInstance().getRecord(activity, productId);
        // Offline starts are allowed only when a saved record exists, because the record path
        // skips the server request.
        if (!NetworkUtil.isNetworkAvailable(activity) && loadInfo == null) {
            activity.showToast(activity.getString(R.string.net_client_no_network));
            return;
        }
        Bundle data = new Bundle();
        if (!TextUtils.isEmpty(productId)) {
            data.putString("product_id", productId);
        }
        if (!TextUtils.isEmpty(salepackType)) {
            data.putString("salepack_type", salepackType);
        }
        ActivityUtil.startActivity(activity, VideoPlayActivity.class, data, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bind must come before the two calls below, which use aliyunPlayerView and webView.
        setContentView(R.layout.activity_video_play);
        ButterKnife.bind(this);

        initHeadBar();
        playFromIntent();
    }

    /**
     * 初始化网页与播放器
     */
    private void initHeadBar() {
        webViewHelper = new WebViewHelper(this, webView);
        // Only event 942 is acted on; every event returns null to the page.
        webViewHelper.setUiHandler(new WebViewContract.IEventUIHandler() {
            @Override
            public String handleEvent(final int eventCode, JsonObject json) {
                // 视频切换事件
                if (eventCode == 942) {
                    handleWebVideo(json);
                }
                return null;
            }

            @Override
            public void onUrlChanged(String newUrl) {
            }

            @Override
            public void onTitleInfoChanged(WebViewContract.TitleInfo info) {
            }

            @Override
            public BaseFragment getFragment() {
                return null;
            }
        });
        aliyunPlayerView.setKeepScreenOn(true);
        // Playback starts only after the source is prepared, and only for a playable video. A
        // saved position above zero is resumed by seeking after start.
        aliyunPlayerView.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (videoInfo != null && videoInfo.canPlay) {
                    aliyunPlayerView.start();
                    if (videoInfo.lastPosition > 0) {
                        aliyunPlayerView.seekTo(videoInfo.lastPosition);
                    }
                }
            }
        });
        aliyunPlayerView.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Completion is forwarded to the page as event 94 with status end.
                sendPlayEnd();
            }
        });
        aliyunPlayerView.setOnBuyEvent(new AliyunPlayerView.OnBuyEvent() {
            @Override
            public void onBuy() {
                openSettlement();
            }
        });
    }

    /**
     * 读取启动参数并播放
     */
    private void playFromIntent() {
        // video_info takes precedence over product_id. If it is present but null, the method
        // returns without trying the product id.
        Intent intent = getIntent();
        if (intent.hasExtra("video_info")) {
            VideoInfo info = (VideoInfo) intent.getSerializableExtra("video_info");
            if (info == null) {
                return;
            }
            this.videoInfo = info;
            playVideo(this.videoInfo);
            return;
        }
        if (intent.hasExtra("product_id")) {
            String productId = intent.getStringExtra("product_id");
            String salepackType = intent.getStringExtra("salepack_type");
            // A saved record is reused and forced playable, which skips the server. Videos are
            // loaded only when no record exists.
            videoInfo = findPlayRecord(productId);
            if (videoInfo == null) {
                loadVideosByProduct(productId, salepackType);
                return;
            }
            videoInfo.canPlay = true;
            playVideo(videoInfo);
        }
    }

    /**
     * 服务端读取video 视频信息
     */
    private void loadVideosByProduct(String productId, String salepackType) {
        // The loading dialog is hidden on both success and error. A null or empty list leaves
        // nothing playing.
        showLoadingDialog();
        MediaBiz.getInstance().loadVideos(this, productId, salepackType, new SimpleObserver<List<VideoInfo>>(this) {
            @Override
            public void onNext(List<VideoInfo> videoInfos) {
                super.onNext(videoInfos);
                hideLoadingDialog();
                if (videoInfos != null && videoInfos.size() > 0) {
                    videoInfo = videoInfos.get(0);
                    playVideo(videoInfo);

                    // This call is needed because loadVideoListWeb returns early while videoInfo
                    // is null, so a layout pass that ran before this response did not load the
                    // page.
                    loadVideoListWeb();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadingDialog();
            }
        });
    }

    /**
     * 发送结束状态
     */
    private void sendPlayEnd() {
        if (webViewHelper == null) {
            return;
        }
        JSONObject requestParam = new JSONObject();
        try {
            requestParam.put("status", "end");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webViewHelper.callJs(94, requestParam.toString());
    }

    @Override
    public void onGlobalLayoutComplete(View viewRootLayout) {
        super.onGlobalLayoutComplete(viewRootLayout);
        // The page load waits for the first layout pass of the root view, and it does nothing
        // until videoInfo is set.
        loadVideoListWeb();
    }

    /**
     * 加载视频列表网页
     */
    private void loadVideoListWeb() {
        if (videoInfo == null) {
            return;
        }
        String h5Url = ApiConst.getSmartFactoryH5Url2(this);
        // For example, productId p1, salesPackType 2, videoId v9 and catalogId c3 give
        // /discover/product/video-list?productId=p1&salesPackType=2&videoId=v9&catalogId=c3,
        // appended to the H5 base URL.
        String reqPath = String.format("/discover/product/video-list?productId=%1$s&salesPackType=%2$s&videoId=%3$s&catalogId=%4$s", videoInfo.productId, videoInfo.salesPackType, videoInfo.videoId, videoInfo.catalogId);
        String reqUrl = h5Url + reqPath;
        webViewHelper.loadUrl(reqUrl);
    }

    /**
     * 处理html中，视频切换事件
     */
    private void handleWebVideo(JsonObject json) {
        if (json == null) {
            return;
        }
        VideoInfo info = GsonHelper.fromJsonElement(VideoInfo.class, json);
        if (info == null) {
            return;
        }
        // The page may send the current video again. That event is ignored unless the id (compared
        // case-insensitively) or the playable flag differs, so a video whose canPlay turned true
        // is replayed.
        if (videoInfo != null && videoInfo.videoId.equalsIgnoreCase(info.videoId) && videoInfo.canPlay == info.canPlay) {
            return;
        }
        videoInfo = info;
        playVideo(info);
    }

    /**
     * 播放视频
     */

    private void playVideo(VideoInfo v) {
        // An unplayable video shows the purchase dialog, and the player is reset and then stopped
        // instead of getting a source. The stop is posted, so it runs after the immediate reset.
        if (v != null && !v.canPlay) {
            showBuyDialog();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    aliyunPlayerView.stop();
                }
            });
            aliyunPlayerView.reset();
            return;
        }

        // The referer is set before the source. The source is applied through a posted runnable,
        // and the later prepared callback starts playback.
        AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
        alsb.setSource(v.videoUrl);
        alsb.setTitle(v.videoName);
        if (!TextUtils.isEmpty(v.referer)) {
            aliyunPlayerView.setReferer(v.referer);
        }
        final AliyunLocalSource localSource = alsb.build();
        handler.post(new Runnable() {
            @Override
            public void run() {
                aliyunPlayerView.setLocalSource(localSource);
            }
        });
    }

    private void showBuyDialog() {
        // Returns while a dialog from an earlier call is still open.
        if (buyDialogShown) return;
        CustomDialog2.showResDialog(this, R.string.buy_video_title,
                R.string.buy_video_content, R.string.go_buy, R.string.not_now,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buyDialogShown = false;
                        openSettlement();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buyDialogShown = false;
                        //取消订单统计
                        AppStatisticsBiz.getInstance().reportVideoAction(VideoPlayActivity.this, videoInfo, "2");
                    }
                });
        buyDialogShown = true;
    }

    // 打开下订单界面
    private void openSettlement() {
        // There is nothing to buy without a current video. Action code 1 is reported before
        // settlement opens for the video's product and sales pack; the dialog's decline button
        // reports code 2.
        if (videoInfo == null) return;

        //订单统计
        AppStatisticsBiz.getInstance().reportVideoAction(VideoPlayActivity.this, videoInfo, "1");

        SettlementBoardActivity.startSettlementForProduct(this, videoInfo.productId, videoInfo.salesPackType, 4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the player size and system UI flags, as the configuration and focus callbacks
        // also do.
        adjustLayoutForOrientation();
        if (aliyunPlayerView != null) {
            aliyunPlayerView.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing in onStop rather than onPause keeps the video playing while the activity is only
        // partly covered.
        if (aliyunPlayerView != null) {
            aliyunPlayerView.pause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation();
    }

    /**
     * In portrait the player spans the width at a 16:9 height: a 1080-pixel-wide screen gives 1080
     * * 9 / 16 = 607.5, truncated to 607. In landscape it fills the parent, and except on special
     * devices the window goes fullscreen with the navigation bar hidden. The casts require the
     * player's parent to be a LinearLayout, and an undefined orientation changes nothing.
     */
    private void adjustLayoutForOrientation() {
        if (aliyunPlayerView == null) return;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            aliyunPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)aliyunPlayerView.getLayoutParams();
            lp.height = (int)(ScreenUtil.getScreenWidth(this) * 9.0f / 16.0f);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isSpecialDevice()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                aliyunPlayerView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION /*hide navigation bar*/
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)aliyunPlayerView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    protected void onDestroy() {
        // The record is saved before release because saving reads the player's current position.
        // Nulling the field makes the later null checks skip the released player.
        if (aliyunPlayerView != null) {
            savePlayRecord();
            aliyunPlayerView.release();
            aliyunPlayerView = null;
        }
        super.onDestroy();
    }

    /**
     * 保存播放记录
     */
    private void savePlayRecord() {
        // Records are kept only when user info is present; otherwise nothing is saved.
        if (UserBiz.getInstance().getUserInfo((Context) this) == null) {
            return;
        }
        if (videoInfo != null) {
            // This lastPosition is what onPrepared seeks to when the record is replayed through
            // the product id path.
            videoInfo.lastPosition = aliyunPlayerView.getCurrentPosition();
            VideoPlayRecordBiz.getInstance().saveRecord(this, videoInfo);
        }
    }

    /**
     * 查询 播放记录
     */
    private VideoInfo findPlayRecord(String productId) {
        return VideoPlayRecordBiz.getInstance().getRecord(this, productId);
    }


    /**
     * 按键事件先交给播放器处理
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the player returns false, false is returned at once and the activity's own handling,
        // such as back, is skipped. Only a true result passes the key on.
        if (aliyunPlayerView != null) {
            if (!aliyunPlayerView.onKeyDown(keyCode, event)) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        adjustLayoutForOrientation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductBuySucceedMessage(ProductBuySucceedMessage msg) {
        // The page is notified with event 91 first. The current video is replayed only if the
        // bought product's id matches its productId, compared case-insensitively.
        if (webViewHelper != null) {
            webViewHelper.callJs(91, "");
        }
        if (msg.product != null && msg.product.productId.equalsIgnoreCase(videoInfo.productId)) {
            videoInfo.canPlay = true;
            playVideo(videoInfo);
        }
    }

    @Override
    public void onLoginUserInfo(UserInfo info) {
        // The list page is reloaded after login, but only once a video is known.
        super.onLoginUserInfo(info);
        if (videoInfo != null) {
            loadVideoListWeb();
        }
    }
}
