/*
 * Shows one product's audio catalog as a playlist and controls playback through a
 * MediaBrowserCompat connection to a media service. The launch intent picks either a product,
 * whose playlist is loaded from the server, or, with no product, the playlist last saved in
 * preferences. showPlayList fills the list, picks the current audio and connects the browser, and
 * onConnected then builds a MediaControllerCompat in connectController. From then on the
 * controller callbacks feed state, metadata, queue and custom extras into shared fields such as
 * playbackState, currentAudio, queueIndex and seeking. The progress bar, lyrics, speed control and
 * list highlight all read those fields. Locked audios are paused and answered with a purchase
 * prompt, and purchase or login events clear and reload the list.
 */
package net.caltarix.senior.mediaplayer.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltarix.mediaplayer.AlbumArtCache;
import com.caltarix.mediaplayer.MediaService;
import com.caltarix.mediaplayer.model.AudioInfo;
import com.caltarix.mediaplayer.playback.PlaybackManager;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.AppSenior;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.ui.view.AdmireImageView;
import net.caltarix.senior.main.ui.view.AdmireListView;
import net.caltarix.senior.main.ui.view.BaseRecyclerView;
import net.caltarix.senior.main.ui.view.BaseRecyclerView.SimpleTypeListItem;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.main.ui.view.IHeadbarView;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.mediaplayer.LrcViewHelper;
import net.caltarix.senior.mediaplayer.adapter.PlayListAdapter;
import net.caltarix.senior.mediaplayer.bean.PlayListResultBean;
import net.caltarix.senior.mediaplayer.bean.PlayListResultBean.CatalogInfo;
import net.caltarix.senior.mediaplayer.bean.PlayTitleBean;
import net.caltarix.senior.mediaplayer.bean.ProductInfo;
import net.caltarix.senior.mediaplayer.biz.MediaBiz;
import net.caltarix.senior.mediaplayer.event.MediaSessionTokenMessage;
import net.caltarix.senior.mediaplayer.event.ProductBuySucceedMessage;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.thirdparty.sharesdk.ShareBusiness;
import net.caltarix.senior.user.biz.DiscoveryBiz;
import net.caltarix.senior.user.event.SyncLoginUserInfo;
import net.caltarix.senior.user.ui.activity.SettlementBoardActivity;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.DateUtil;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.PreferenceUtil;
import net.caltarix.senior.util.RecyclerViewHelper;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayMainActivity extends BaseActivity implements PlayListAdapter.OptListener {

    /**
     * Opens the player for a product with no audio preselected, so showPlayList falls back to the
     * saved current audio or to the first one.
     */
    public static void startWithProduct(BaseActivity activity, String productId) {
        startWithProductAndAudio(activity, productId, null);
    }

    /**
     * Passes Integer.MAX_VALUE as play type, the same default handleIntent uses when the extra is
     * absent, so playback starts on its own.
     */
    public static void startWithProductAndAudio(BaseActivity activity, String productId, String audioId) {
        start(activity, productId, audioId, Integer.MAX_VALUE);
    }

    /**
     * Empty ids are left out of the bundle, so handleIntent's hasExtra checks treat them as
     * absent. A missing product id switches the screen to local playback from the saved list, and
     * a play type of 1 opens it without auto-playing.
     */
    public static void start(BaseActivity activity, String productId, String audioId, int playType) {
        Bundle param = new Bundle();
        if (!TextUtils.isEmpty(productId)) {
            param.putString("product_id", productId);
        }
        if (!TextUtils.isEmpty(audioId)) {
            param.putString("audio_id", audioId);
        }
        param.putInt("play_type", playType);
        ActivityUtil.startActivity(activity, PlayMainActivity.class, param, -1);
    }

    @BindView(R.id.ll_lrc)
    LinearLayout llLrc;
    @BindView(R.id.lrc_board_view)
    View lrcBoardView;
    @BindView(R.id.lrc_open_status_view)
    ImageView lrcOpenStatusView;
    @BindView(R.id.btn_refresh)
    Button btnRefresh;
    @BindView(R.id.tv_album_title)
    TextView tvAlbumTitle;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.progress)
    SeekBar progress;
    @BindView(R.id.tv_current)
    TextView tvCurrent;
    @BindView(R.id.tv_end)
    TextView tvEnd;
    @BindView(R.id.play_list)
    AdmireListView playList;
    @BindView(R.id.head_info_empty)
    RelativeLayout headInfoEmpty;
    @BindView(R.id.head_info_board)
    RelativeLayout headInfoBoard;
    @BindView(R.id.iv_album_cover)
    AdmireImageView ivAlbumCover;
    @BindView(R.id.iv_play_or_pause)
    ImageView ivPlayOrPause;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.iv_previous)
    ImageView ivPrevious;
    @BindView(R.id.iv_next)
    ImageView ivNext;
    @BindView(R.id.iv_speed)
    ImageView ivSpeed;
    @BindView(R.id.tv_speed)
    TextView tvSpeed;
    @BindView(R.id.ll_speed)
    LinearLayout llSpeed;
    /**
     * Holds the scroll listener that is attached to the list once, and performs the scrolls to the
     * current row.
     */
    RecyclerViewHelper recyclerViewHelper = new RecyclerViewHelper();
    /**
     * Rows shown by the list, in display order. Catalog title rows have position 1 and audio rows
     * position 2, and label is true on the highlighted row only. Indexes here differ from
     * audioList indexes because title rows also take places.
     */
    private ArrayList<SimpleTypeListItem<Object, Boolean>> listItems;
    private PlayListAdapter playListAdapter;
    private PlayListResultBean playListResult;
    private ImageView menuButton;
    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * Index of the current item in the service's queue, as reported through extras. A value of -1
     * means not yet known, which lets the previous button skip.
     */
    private int queueIndex = -1;
    private int queueSize = 0;
    /**
     * True while the user drags the seek bar or until the seek is confirmed, so updateProgress
     * does not move the thumb back to the polled position.
     */
    private boolean seeking = false;
    private Intent intent;
    private String productId;
    /**
     * Audio shown as current. It is set from a list selection, the metadata JSON or the queue
     * reset, and it is read by the lock checks, recordPlay and the play button.
     */
    private volatile AudioInfo currentAudio;
    /**
     * All audios of the product in catalog order, rebuilt by buildListItems and handed to the
     * service by sendMediaSource.
     */
    private ArrayList<AudioInfo> audioList = new ArrayList<>();
    private LrcViewHelper lrcHelper;
    private ProductInfo productInfo;
    /**
     * Audio requested by the last intent; when it is not empty, showPlayList makes it current
     * instead of the saved one.
     */
    private String audioId = "";
    /**
     * Keeps purchase dialogs from stacking: it is set when one is shown and cleared by either
     * dialog button.
     */
    private boolean purchasePromptShown = false;
    /**
     * Chooses the purchase dialog title. User actions clear it before a lock check, and
     * checkLockAndPrompt sets it back afterwards.
     */
    private boolean tryListenMode = true;
    /**
     * Set when the service reports the end of the last item, so the metadata that follows the
     * queue reset does not move the highlight. Any user-started playback clears it.
     */
    private boolean fromCompletion = false;
    /**
     * True when the screen was opened without a product id and shows the saved playlist.
     * connectController then leaves a paused session untouched and resets a session with no state.
     */
    private boolean localPlayback = false;
    /**
     * Speed steps cycled by the speed button. speedLabels holds the text for each entry at the
     * same index, so the two arrays must keep equal length and order.
     */
    private float[] speeds = {
            1f, 1.2f, 0.8f
    };
    private int[] speedLabels = {
            R.string.speed_1, R.string.speed_1_2, R.string.speed_0_8};
    private int speedIndex = 0;
    private float currentSpeed = 1f;
    /**
     * Cleared when the intent's play type is 1. While it is false, connecting neither starts
     * playback nor follows the current item, and scrollToAudio resets the player to position zero.
     */
    private boolean playWhenReady = true;
    /**
     * These callbacks run after registerCallback in connectController. They are unregistered
     * before a new controller is made and in onDestroy.
     */
    private final MediaControllerCompat.Callback mediaControllerCallback =
            new MediaControllerCompat.Callback() {

                @Override
                public void onPlaybackStateChanged(@NonNull PlaybackStateCompat playbackState) {
                    onPlaybackStateUpdate(playbackState);
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    super.onExtrasChanged(extras);
                    if (extras == null) {
                        return;
                    }
                    // Only the first present key is handled, in this order, because of the else-if
                    // chain.
                    if (extras.containsKey("QUEUE_CURRENT_INDEX")) {
                        queueIndex = extras.getInt("QUEUE_CURRENT_INDEX");
                        LogUtil.debug("QUEUEINDEX==" + queueIndex);
                    } else if (extras.containsKey("BUFFER_CHANGE")) {
                        // Buffering is reported through extras, so the last known state is rebuilt
                        // with the new buffered position and kept. The next updateProgress shows
                        // it as secondary progress.
                        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder(playbackState);
                        long bufferedPosition = extras.getLong("BUFFER_CHANGE");
                        LogUtil.debug("bufferedPosition=" + bufferedPosition);
                        builder.setBufferedPosition(bufferedPosition);
                        playbackState = builder.build();
                    } else if (extras.containsKey("SEEK_POSITION")) {
                        // The service has finished the seek, so polled positions can drive the bar
                        // again before the 3 second timeout set in onStopTrackingTouch.
                        seeking = false;
                    } else if (extras.containsKey("LAST_COMPLETION")) {
                        // After the last item completes, the queue goes back to the first audio.
                        // fromCompletion stops onMetadataChanged from highlighting while the reset
                        // takes effect.
                        resetQueue();
                        fromCompletion = true;
                    }
                }

                @Override
                public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
                    super.onQueueChanged(queue);
                    queueSize = queue.size();
                    LogUtil.debug("列表长度=" + queueSize);
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {

                    if (metadata != null) {
                        String audioJson = metadata.getString("AUDIO_INFO");
                        // The audio is parsed from the metadata JSON only when its media id
                        // differs, ignoring case, from the current one, so repeated metadata for
                        // the same item keeps the same object.
                        if (currentAudio == null ||
                                !metadata.getDescription().getMediaId().
                                        equalsIgnoreCase(currentAudio.audioId)) {
                            currentAudio = GsonHelper.fromJson(AudioInfo.class, audioJson);
                        }
                        ((AppSenior) getApplication()).mediaMetadata = metadata;
                        updateDuration(metadata);
                        if (!fromCompletion) {
                            highlightCurrent(metadata);
                        }
                        // A locked audio reached by the service, for example by skipping, is
                        // paused at once, and the purchase prompt is shown.
                        if (checkLockAndPrompt(currentAudio)) {
                            if (transportControls != null) {
                                transportControls.pause();
                            }
                        }
                    }
                }
            };
    private final MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {

                // Publishes the session token to the floating view, the application object and the
                // event bus before building the controller. A RemoteException from
                // connectController leaves the controller as it was.
                @Override
                public void onConnected() {
                    LogUtil.info("onConnected");
                    try {
                        mediaToken = mediaBrowser.getSessionToken();
                        floatingDragger.attachSession(mediaToken);
                        ((AppSenior) getApplication()).sessionToken = mediaToken;
                        EventBusHelper.post(new MediaSessionTokenMessage(mediaToken));
                        connectController(mediaBrowser.getSessionToken());
                    } catch (RemoteException exception) {
                    }
                }

                @Override
                public void onConnectionFailed() {
                    super.onConnectionFailed();
                    LogUtil.debug("连接失败！！！！");
                }
            };

    /**
     * Order matters here. Views are bound before the lyrics helper and the controls use them, and
     * the browser object exists before handleIntent may reach showPlayList, which connects it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_main);
        ButterKnife.bind(this);
        setHeadTitle(getString(R.string.title_playing));
        intent = getIntent();
        lrcHelper = new LrcViewHelper(lrcBoardView);
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MediaService.class), connectionCallback, null);
        initControls();
        handleIntent();
    }

    /**
     * A reused activity gets the new intent. The try-listen flag is reset so that a lock reached
     * by the new request shows the trial-ended title.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        tryListenMode = true;
        this.intent = intent;
        handleIntent();
    }

    private void initControls() {
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // Stops progress polling from overriding the thumb while it is dragged.
                seeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Progress is in milliseconds; for example, 65000 is shown as "01:05".
                tvCurrent.setText(DateUtils.formatElapsedTime(progress / 1000));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (transportControls != null) {
                    // Seeks to the dragged millisecond position. seeking stays true for up to 3
                    // seconds, or until the service reports SEEK_POSITION, so the thumb does not
                    // jump back to a stale position.
                    transportControls.seekTo(seekBar.getProgress());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            seeking = false;
                        }
                    }, 3000);
                }
            }
        });
        // Placeholder range until updateDuration sets the maximum to the audio length in
        // milliseconds.
        progress.setMax(1000);
        IHeadbarView headbarView = getHeadBar();
        headbarView.setRightBtnVisibility(View.GONE);
        menuButton = (ImageView) headbarView.findHeaderChildView(R.id.define_btn_menu);
        // The share menu starts hidden and disabled. showPlayList enables it once productInfo is
        // known, which the share link needs.
        menuButton.setVisibility(View.GONE);
        menuButton.setImageResource(R.mipmap.ic_more);
        menuButton.setEnabled(false);
        headbarView.setClickListener(new int[]{R.id.define_btn_menu}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.listening_share_title);
                String content = getString(R.string.listening_share_content);
                String baseUrl = ApiConst.getSmartFactoryH5Url2(PlayMainActivity.this);
                // Builds the product detail page link with the product id as its query value.
                String url = baseUrl + String.format("/views/product-detail.html?productId=%s", productInfo.productId);
                List shareFuns = DiscoveryBiz.buildShareFuns(PlayMainActivity.this, productInfo.productId, null);
                ShareBusiness.share(PlayMainActivity.this, title, content, url, productInfo.coverUrl, shareFuns);
            }
        });
    }

    /**
     * Decides what to show from the current intent. Without a product id it shows the saved local
     * playlist; otherwise it shows a product playlist, loaded again only when the product changed.
     */
    private void handleIntent() {
        String audioId = "";
        int playType = intent.getIntExtra("play_type", Integer.MAX_VALUE);
        // Only clears playWhenReady; nothing here sets it back to true.
        if (1 == playType) {
            playWhenReady = false;
        }
        if (intent.hasExtra("audio_id")) {
            audioId = intent.getStringExtra("audio_id");
            // The requested audio id is kept in the field, where showPlayList and later intents
            // read it. The local variable decides whether to play it now.
            if (!audioId.equalsIgnoreCase(this.audioId)) {
                this.audioId = audioId;
            }
        }

        // Local playback: an already loaded list just follows the controller's current item.
        // Otherwise the JSON saved by savePlayList is restored, and with none saved the screen
        // stays empty.
        if (!intent.hasExtra("product_id")) {
            localPlayback = true;
            if (playListResult != null) {
                if (mediaController != null) highlightFromMetadata(mediaController.getMetadata());
                return;
            } else {
                String json = PreferenceUtil.getString(this, "play_list_data", "");
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                playListResult = null;
                playListResult = GsonHelper.fromJson(PlayListResultBean.class, json);
                showPlayList(this.playListResult);
            }
            return;
        }
        localPlayback = false;
        String productId = intent.getStringExtra("product_id");
        // For the same product a requested audio is played straight away, or, with none requested,
        // the list scrolls to what the controller is playing. The playlist is not loaded again.
        boolean productMatch = productId.equalsIgnoreCase(this.productId);
        if (!productMatch) {
            this.productId = productId;
            loadPlayList();
        } else if (!TextUtils.isEmpty(audioId)) {
            onAudioSelected(findAudioById(audioId));
        } else if (mediaController != null) {
            highlightFromMetadata(mediaController.getMetadata());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopFloating(false);
    }

    @Override
    protected void stopFloating(boolean wait) {
        if (floatingDragger == null) {
            return;
        }
        floatingDragger.hideCloseView();
    }

    /**
     * Shows a loading dialog until the server returns. Success goes to showPlayList; failure shows
     * the empty state and disables the share menu.
     */
    private void loadPlayList() {
        showLoadingDialog();
        MediaBiz.getInstance().loadPlayList(this, productId, new SimpleObserver(this) {

            @Override
            public void onNext(Object result) {
                this.onPlayListLoaded((PlayListResultBean) result);
            }

            public void onPlayListLoaded(PlayListResultBean result) {
                super.onNext(result);
                hideLoadingDialog();
                showPlayList(result);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                hideLoadingDialog();
                headInfoEmpty.setVisibility(View.VISIBLE);
                playList.setVisibility(View.GONE);
                llEmpty.setVisibility(View.VISIBLE);
                if (menuButton != null)
                    menuButton.setEnabled(false);
            }
        });
    }

    /**
     * Null shows the empty state. Otherwise it stores the product, builds the rows and audioList,
     * then picks the current audio: the requested id first, then the server's saved current audio,
     * then the first audio. Example: with no requested id, currentPlaying null and three audios,
     * the first audio is picked.
     */
    private void showPlayList(PlayListResultBean result) {
        if (result == null) {
            headInfoEmpty.setVisibility(View.VISIBLE);
            playList.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
            if (menuButton != null)
                menuButton.setEnabled(false);
        } else {
            menuButton.setEnabled(true);
            headInfoEmpty.setVisibility(View.GONE);
            llEmpty.setVisibility(View.GONE);
            playList.setVisibility(View.VISIBLE);
            productInfo = result.product;
            productId = productInfo.productId;
            playListResult = result;
            showProductInfo(result.product);
            checkProductStatus();
            listItems = buildListItems();
            if (TextUtils.isEmpty(this.audioId)) {
                currentAudio = result.currentPlaying;
                if (currentAudio == null && !audioList.isEmpty()) {
                    currentAudio = audioList.get(0);
                }
            } else {
                currentAudio = findAudioById(this.audioId);
            }
            refreshAdapter();
            fromCompletion = false;
            // The first connection goes through onConnected and connectController. With a live
            // connection, the controller's item is only highlighted when it already is the chosen
            // audio; otherwise the chosen audio is played.
            if (!mediaBrowser.isConnected()) {
                mediaBrowser.connect();
            } else if (mediaController != null && currentAudio != null) {
                MediaMetadataCompat metadataCompat = mediaController.getMetadata();
                String mediaId = metadataCompat == null ? null : metadataCompat.getDescription().getMediaId();
                if (currentAudio.audioId.equalsIgnoreCase(mediaId)) {
                    highlightFromMetadata(metadataCompat);
                } else {
                    onAudioSelected(currentAudio);
                }
            }
        }
    }

    /**
     * An offline product that the user has not bought gets a single-button dialog that leaves the
     * screen.
     */
    private void checkProductStatus() {
        if (productInfo != null) {
            if (!productInfo.isPurchased) {
                if (!productInfo.isOnline) {
                    CustomDialog2.showSingleResDialog(PlayMainActivity.this, R.string.product_offline_str,
                            R.string.product_offline_tips, R.string.good,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goBack();
                                }
                            });
                }
            }
        }
    }

    /**
     * Linear search, ignoring case, that returns the first match, or null for an empty list or no
     * match.
     */
    private AudioInfo findAudioById(String audioId) {
        if (audioList == null || audioList.size() == 0) return null;
        AudioInfo match = null;
        for (AudioInfo audioInfo : audioList) {
            if (audioId.equalsIgnoreCase(audioInfo.audioId)) {
                match = audioInfo;
                break;
            }
        }
        return match;
    }

    /**
     * Flattens catalogs into rows: a title row when a catalog has either title, then one row per
     * audio. Example: catalog A with a title and two audios, and catalog B with no title and one
     * audio, give rows [title, a1, a2, b1] and audioList [a1, a2, b1].
     */
    private ArrayList<SimpleTypeListItem<Object, Boolean>> buildListItems() {
        if (playListResult == null || playListResult.playList == null ||
                playListResult.playList.catalogs == null) {
            return null;
        }
        List<CatalogInfo> catalogs = playListResult.playList.catalogs;
        ArrayList<SimpleTypeListItem<Object, Boolean>> listItems = new ArrayList<>();
        int count = catalogs.size();
        // audioList is rebuilt here, so it mirrors the audio rows of the latest build.
        audioList.clear();
        for (int index = 0; index < count; index++) {
            CatalogInfo catalogInfo = catalogs.get(index);
            if (!TextUtils.isEmpty(catalogInfo.firstTitle)
                    || !TextUtils.isEmpty(catalogInfo.secondTitle)) {
                SimpleTypeListItem<Object, Boolean> item = new SimpleTypeListItem<>();
                PlayTitleBean playTitleBean = new PlayTitleBean();
                playTitleBean.title1 = catalogInfo.firstTitle == null ? null : catalogInfo.firstTitle;
                playTitleBean.title2 = catalogInfo.secondTitle == null ? null : catalogInfo.secondTitle;
                item.value = playTitleBean;
                item.position = 1;
                item.label = false;
                listItems.add(item);
            }

            if (catalogInfo.audios == null) continue;
            int audioCount = catalogInfo.audios.size();
            audioList.addAll(catalogInfo.audios);
            for (int audioCursor = 0; audioCursor < audioCount; audioCursor++) {
                SimpleTypeListItem<Object, Boolean> item = new SimpleTypeListItem<>();
                AudioInfo audioInfo = catalogInfo.audios.get(audioCursor);
                // Each audio is stamped with its catalog, product id and product title, which
                // later links and records read.
                audioInfo.catalogId = catalogInfo.catalogId;
                audioInfo.productId = productInfo.productId;
                audioInfo.productTitle = productInfo.title;
                item.value = audioInfo;
                item.position = 2;
                item.label = false;
                listItems.add(item);
            }
        }

        return listItems;
    }

    private void showProductInfo(ProductInfo productInfo) {
        if (productInfo == null) return;
        ivAlbumCover.setImage(productInfo.coverUrl);
        // Fetches the cover into the album art cache ahead of use; the callback's result is
        // ignored.
        AlbumArtCache.getInstance().fetch(productInfo.coverUrl,
                new AlbumArtCache.FetchListener() {

                    @Override
                    public void onFetched(String artUrl, Bitmap bigIcon,
                                              Bitmap icon) {
                        // 只用于预先缓存封面
                    }
                });
        tvAlbumTitle.setText(productInfo.title);
        tvType.setText(productInfo.salePackName);
        tvCount.setText(String.format(getString(R.string.audio_count_str), productInfo.total));
        // Duration of the whole product, formatted by DateUtil.
        tvTime.setText(DateUtil.formatDuration(productInfo.duration));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaController != null) {
            mediaController.unregisterCallback(mediaControllerCallback);
        }
        mediaBrowser.disconnect();
        // The stop broadcast is sent only when mediaPlaying is false, so a playing session gets no
        // stop request here.
        if (!((AppSenior) getApplication()).mediaPlaying) {
            Intent intent = new Intent();
            intent.setAction("com.caltarix.mediaplayer.stop");
            sendBroadcast(intent);
        }
    }

    /**
     * Does nothing while no audios are loaded. Otherwise it replaces any previous controller,
     * hands the audio list to the service and prepares it. It then either restores the screen from
     * the session's current state or starts the current audio.
     */
    private void connectController(MediaSessionCompat.Token token) throws RemoteException {
        if (audioList == null || audioList.size() == 0) {
            return;
        }
        if (mediaController != null) {
            // Unregistering the old callback keeps two controllers from delivering duplicate
            // updates.
            mediaController.unregisterCallback(mediaControllerCallback);
        }
        mediaController = new MediaControllerCompat(PlayMainActivity.this, token);
        MediaControllerCompat.setMediaController(PlayMainActivity.this, mediaController);

        mediaController.registerCallback(mediaControllerCallback);
        // The audio list is sent before prepare() and before any play request.
        sendMediaSource();
        transportControls = mediaController.getTransportControls();
        transportControls.prepare();
        List<MediaSessionCompat.QueueItem> queueItems = mediaController.getQueue();
        queueSize = queueItems == null ? 0 : queueItems.size();
        // 下面模拟回调时的初始化状态
        PlaybackStateCompat playbackState = mediaController.getPlaybackState();
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        // With no state seen yet, the callbacks are replayed by hand from the controller's current
        // metadata and state, so the screen matches an already running session.
        if (playWhenReady && this.playbackState == null) {
            updateDuration(mediaController.getMetadata());
            this.onPlaybackStateUpdate(playbackState);
            highlightFromMetadata(mediaController.getMetadata());
            highlightCurrent(mediaController.getMetadata());
            updateProgress();
        }

        if (currentAudio != null) {
            if (playWhenReady) {
                // A locked current audio is not started; the prompt is shown instead.
                if (checkLockAndPrompt(currentAudio)) {
                    return;
                }
            }
            if (playWhenReady && this.playbackState != null) {
                int state = this.playbackState.getState();
                // In local playback a paused session is left paused, and a session with no state
                // is reset to the first audio with the bar at zero.
                if (localPlayback && (PlaybackStateCompat.STATE_PAUSED == state)) {
                    return;
                }
                if (localPlayback && state == PlaybackStateCompat.STATE_NONE) {
                    resetQueue();
                    progress.setProgress(0);
                    return;
                }
            }
            if (playWhenReady) {
                transportControls.playFromMediaId(currentAudio.audioId, null);
            }

            scrollToAudio(currentAudio.audioId);

        } else {
            // With no current audio, the service plays whatever it has.
            transportControls.play();
        }
    }

    private void sendMediaSource() {
        // PlaybackManager.audioList is a static list read outside this activity. It is replaced in
        // full, and a MEDIA_SOURCE action carrying the cover URL is sent with it.
        PlaybackManager.audioList.clear();
        PlaybackManager.audioList.addAll(audioList);
        Bundle args = new Bundle();
        args.putString("COVER", productInfo.coverUrl);
        mediaController.getTransportControls().sendCustomAction("com.caltarix.mediaplayer.MEDIA_SOURCE", args);
    }

    /**
     * The adapter is created once per list and later only notified. After clearPlayList the list
     * view still holds the old adapter, so firstBind is false and the item decoration and scroll
     * listener are not added a second time.
     */
    private void refreshAdapter() {
        if (playListAdapter == null) {
            boolean firstBind = playList.getAdapter() == null;
            playListAdapter = new PlayListAdapter(this);
            playListAdapter.setItems(listItems);
            playListAdapter.setAudioList(audioList);
            playListAdapter.setOptListener(this);
            playList.setHasFixedSize(true);
            playList.setItemAnimator(new DefaultItemAnimator());
            if (firstBind) {
                playList.addItemDecoration(new BaseRecyclerView.SimpleListItemDecoration(this, 0.6f).enable());
            }
            playList.setAdapter(playListAdapter);
            if (firstBind) {
                playList.addOnScrollListener(recyclerViewHelper.scrollListener);
            }
        } else {
            playListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Last state reported by or read from the controller, possibly rebuilt with a newer buffered
     * position. It is null until the first one arrives, which connectController uses to detect a
     * fresh session.
     */
    private PlaybackStateCompat playbackState;

    /**
     * Syncs speed, row status and progress, then sets the play button and the application's
     * mediaPlaying flag by state; onDestroy reads that flag. A PLAYING state for a locked audio is
     * answered with a pause instead.
     */
    private void onPlaybackStateUpdate(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        LogUtil.debug("state==" + state.getState());
        this.playbackState = state;
        applySpeed(state.getPlaybackSpeed());
        setAdapterSelection(state.getState());
        updateProgress();
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
                ((AppSenior) getApplication()).mediaPlaying = false;
                progress.setProgress(0);
                progress.setSecondaryProgress(0);
                ivPlayOrPause.setImageResource(R.mipmap.ic_media_play);
                ivPlayOrPause.clearAnimation();
                ivPlayOrPause.setEnabled(true);
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                // Pausing, playing and buffering each try to record the audio; recordPlay skips an
                // audio that is already recorded.
                recordPlay();
                ((AppSenior) getApplication()).mediaPlaying = false;
                ivPlayOrPause.setImageResource(R.mipmap.ic_media_play);
                ivPlayOrPause.clearAnimation();
                ivPlayOrPause.setEnabled(true);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                if (currentAudio != null && currentAudio.isLock) {
                    transportControls.pause();
                } else {
                    recordPlay();
                    ((AppSenior) getApplication()).mediaPlaying = true;
                    ivPlayOrPause.setImageResource(R.mipmap.ic_media_pause);
                    ivPlayOrPause.clearAnimation();
                    ivPlayOrPause.setEnabled(true);
                }
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                // Buffering disables the button and spins the loading icon until another state
                // clears the animation.
                recordPlay();
                ((AppSenior) getApplication()).mediaPlaying = true;
                ivPlayOrPause.setImageResource(R.mipmap.ic_media_loading);
                ivPlayOrPause.setEnabled(false);
                startLoadingAnimation();
                break;
            default:
                ((AppSenior) getApplication()).mediaPlaying = false;
                ivPlayOrPause.clearAnimation();
                ivPlayOrPause.setImageResource(R.mipmap.ic_media_play);
                ivPlayOrPause.setEnabled(true);
                LogUtil.info("Unhandled state " + state.getState());
        }
    }

    /**
     * Asks the service to reset its queue and mirrors that here: the first audio becomes current
     * and the old highlighted row loses its label. The adapter then points at the first audio's
     * row, which comes after any title row.
     */
    private void resetQueue() {
        transportControls.sendCustomAction("com.caltarix.mediaplayer.RESET_QUEUE", null);
        currentAudio = audioList.get(0);
        queueIndex = 0;
        // 清空当前播放任务
        if (playListAdapter.getCurrentPosition() >= 0) {
            SimpleTypeListItem item = listItems.get(playListAdapter.getCurrentPosition());
            item.label = false;
            listItems.set(playListAdapter.getCurrentPosition(), item);
        }
        playListAdapter.setCurrentPosition(indexOfAudio(currentAudio.audioId));
        playListAdapter.notifyDataSetChanged();
    }

    private void startLoadingAnimation() {
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotateAnim.setInterpolator(new LinearInterpolator());
        if (rotateAnim != null) {
            ivPlayOrPause.startAnimation(rotateAnim);
        }
    }

    /**
     * Moves the highlight to the metadata's audio only when it differs from the adapter's current
     * row; ids not in the list are ignored.
     */
    private void highlightCurrent(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }
        int index = indexOfAudio(mediaId);
        if (index == -1) return;
        if (index != playListAdapter.getCurrentPosition()) {
            markSelected(index);
            playListAdapter.setCurrentPosition(index);
            playListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the current audio as the product's last played item, once per audio: locked audios and
     * the already saved one are skipped. The saved JSON is what handleIntent restores for local
     * playback, and loadMedia reports the audio to the server.
     */
    private void recordPlay() {
        if (currentAudio == null || playListResult == null) {
            return;
        }
        if (currentAudio.isLock) {
            return;
        }
        if (playListResult.currentPlaying != null &&
                currentAudio.audioId.equalsIgnoreCase(playListResult.currentPlaying.audioId)) {
            // 已保存此声音的播放记录
            return;
        }
        playListResult.currentPlaying = currentAudio;
        savePlayList();
        MediaBiz.getInstance().loadMedia((Activity) this, productInfo.productId, currentAudio.audioId,
                new SimpleObserver<String>(this));
    }

    private void highlightFromMetadata(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        scrollToAudio(mediaId);
    }

    /**
     * An unknown id gives index -1. Without auto-play it scrolls one row above the audio and
     * resets the player to zero. It sets the bar maximum from the audio length in seconds, so 185
     * seconds give 185000.
     */
    private void scrollToAudio(String mediaId) {
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }
        int index = indexOfAudio(mediaId);

        if (playWhenReady) {
            recyclerViewHelper.scrollToPosition(playList, index);
        } else {
            recyclerViewHelper.scrollToPosition(playList, index - 1);
            transportControls.pause();
            transportControls.seekTo(0);
            progress.setMax((int) (1000 * currentAudio.duration));
            progress.setProgress(0);
            progress.setSecondaryProgress(0);
            tvEnd.setText("00:00");
            tvCurrent.setText("00:00");
        }
    }

    /**
     * Notifies the adapter only when the status changes, so repeated state callbacks do not redraw
     * the list.
     */
    private void setAdapterSelection(int status) {
        if (playListAdapter == null) {
            return;
        }
        if (status == playListAdapter.getPlayStatus()) {
            return;
        }
        playListAdapter.setPlayStatus(status);
        playListAdapter.notifyDataSetChanged();
    }

    // 用于匹配播放过的音频
    private void markSelected(int selected) {
        // Sets label on the selected row only and clears it on all others.
        int count = listItems.size();
        if (selected > count) return;
        for (int index = 0; index < count; index++) {
            SimpleTypeListItem item = listItems.get(index);
            item.label = selected == index;
            listItems.set(index, item);
        }
    }

    /**
     * Skips title rows and returns the row index of the audio with the given id, ignoring case, or
     * -1. With rows [title, a1, a2, b1], b1 gives 3.
     */
    private int indexOfAudio(String mediaId) {
        int position = -1;

        int count = listItems.size();
        for (int index = 0; index < count; index++) {
            SimpleTypeListItem<Object, Boolean> item = listItems.get(index);
            if (1 == item.position) continue;
            AudioInfo audioInfo = (AudioInfo) item.value;
            if (audioInfo.audioId.equalsIgnoreCase(mediaId)) {
                position = index;
                break;
            }
        }
        return position;
    }

    /**
     * Uses the metadata duration in milliseconds, and converts the audio's length in seconds when
     * that is 0. Example: 185.4 seconds is truncated to 185, which gives a maximum of 185000 and
     * an end label of "03:05". It also loads the audio's title and lyrics.
     */
    private void updateDuration(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        LogUtil.info("updateDuration called ");
        String audioInfoJson = metadata.getString("AUDIO_INFO");
        LogUtil.debug("audioInfo=" + audioInfoJson);
        AudioInfo audioInfo = GsonHelper.fromJson(AudioInfo.class, audioInfoJson);
        int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        if (duration == 0) {
            duration = ((int) audioInfo.duration) * 1000;
        }
        progress.setMax(duration);
        tvEnd.setText(DateUtils.formatElapsedTime(duration / 1000));
        setLrcText(audioInfo.title, audioInfo.lrcContent);
    }


    /**
     * Nothing changes while seeking, and a missing state is read from the controller. While
     * playing, the position is extrapolated: position 60000, last update 2000 ms ago and speed 1.2
     * give 62400.
     */
    private void updateProgress() {
        LogUtil.debug("inSeek=" + seeking);
        if (seeking) {
            return;
        }
        if (playbackState == null) {

            playbackState = mediaController.getPlaybackState();
        }
        long currentPosition = playbackState.getPosition();
        long bufferedPosition = playbackState.getBufferedPosition();
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            currentPosition += (int) (SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime())
                    * playbackState.getPlaybackSpeed();

        }
        LogUtil.debug("currentPosition=" + currentPosition + "--bufferedPosition=" + bufferedPosition + "--max="
                + progress.getMax());
        progress.setProgress((int) (currentPosition));
        progress.setSecondaryProgress((int) bufferedPosition);
        updateLrcPosition(currentPosition);
    }

    /**
     * Transport buttons do nothing before the controller exists; the lyrics toggle works at any
     * time.
     */
    @OnClick({R.id.ll_lrc, R.id.iv_play_or_pause, R.id.iv_next, R.id.iv_previous, R.id.ll_speed})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_speed:
                if (transportControls == null) {
                    return;
                }
                cycleSpeed();
                break;
            case R.id.ll_lrc:
                toggleLrc();
                break;
            case R.id.iv_play_or_pause:
                if (transportControls == null) {
                    return;
                }
                // Any state other than playing resumes. User playback clears the try-listen and
                // completion flags, and a locked audio shows the prompt instead of playing.
                if (PlaybackStateCompat.STATE_PLAYING == mediaController.getPlaybackState().getState()) {
                    transportControls.pause();
                    ivPlayOrPause.setImageResource(R.mipmap.ic_media_play);
                } else {
                    tryListenMode = false;
                    fromCompletion = false;
                    if (currentAudio == null) {
                        transportControls.play();
                    } else if (!checkLockAndPrompt(currentAudio)) {
                        transportControls.playFromMediaId(currentAudio.audioId, null);
                        ivPlayOrPause.setImageResource(R.mipmap.ic_media_pause);
                    }
                }
                break;
            case R.id.iv_next:
                if (transportControls == null) {
                    return;
                }
                // Stops at the end of the queue. With 5 items and queueIndex 4 the last-item toast
                // is shown, and a single item always shows it.
                if (queueSize == 1 || (queueSize > 0 && (queueIndex + 1) == queueSize)) {
                    ToastHelper.show(PlayMainActivity.this, getString(R.string.str_last_song));
                    return;
                }
                fromCompletion = false;
                tryListenMode = false;
                transportControls.skipToNext();
                break;
            case R.id.iv_previous:
                if (transportControls == null) {
                    return;
                }
                // Index 0 or a single item shows the first-item toast; an unknown index of -1 lets
                // the skip through.
                if (queueSize == 1 || (queueIndex != -1 && queueIndex == 0)) {
                    ToastHelper.show(PlayMainActivity.this, getString(R.string.str_first_song));
                    return;
                }
                fromCompletion = false;
                tryListenMode = false;
                transportControls.skipToPrevious();
                break;
            default:
                break;
        }
    }

    /**
     * Cycles 1x, 1.2x, 0.8x and back, and highlights the icon for any speed but 1x. It asks the
     * service to apply the speed, and the state the service then reports is matched again in
     * applySpeed.
     */
    private void cycleSpeed() {
        speedIndex++;
        if (speedIndex >= speeds.length) {
            speedIndex = 0;
        }
        tvSpeed.setText(speedLabels[speedIndex]);
        int iconRes = speedIndex == 0 ? R.mipmap.ic_media_speed : R.mipmap.ic_media_speed_light;
        ivSpeed.setImageResource(iconRes);
        Bundle args = new Bundle();
        args.putFloat("PLAY_SPEED", speeds[speedIndex]);
        transportControls.sendCustomAction("com.caltarix.mediaplayer.PLAY_SPEED", args);
    }

    /**
     * Matches the reported speed against the steps by exact float comparison. When none matches,
     * the previous index and label stay.
     */
    private void applySpeed(float speed) {
        if (currentSpeed == speed) {
            return;
        }
        currentSpeed = speed;
        for (int i = 0; i < speeds.length; i++) {
            if (speed == speeds[i]) {
                speedIndex = i;
                break;
            }
        }
        tvSpeed.setText(speedLabels[speedIndex]);
        int iconRes = speedIndex == 0 ? R.mipmap.ic_media_speed : R.mipmap.ic_media_speed_light;
        ivSpeed.setImageResource(iconRes);
    }

    @Override
    public void onGlobalLayoutComplete(View view) {
        // After layout, the lyrics panel's top margin is recomputed and its close control is wired
        // to toggleLrc.
        super.onGlobalLayoutComplete(view);
        initHeadBar();
    }

    public void initHeadBar() {
        lrcHelper.resetTopMargin();
        lrcHelper.setOptListener(new LrcViewHelper.OptListener() {
            @Override
            public void onClose() {
                toggleLrc();
            }
        });
    }

    /**
     * 设置歌词文本
     */

    public void setLrcText(String title, String text) {
        if (lrcHelper != null) {
            lrcHelper.setTitle(title);
            lrcHelper.setLrc(text);
        }
    }

    /**
     * 切换歌词区域的展开与收起
     */

    public synchronized void toggleLrc() {
        if (lrcHelper != null) {
            if (lrcHelper.isExpanded()) {
                lrcHelper.collapse();
                lrcOpenStatusView.setImageResource(R.mipmap.ic_media_lrc);
            } else {
                lrcHelper.expand();
                lrcOpenStatusView.setImageResource(R.mipmap.ic_media_lrc_light);
            }
        }
    }

    /**
     * 更新当前进度，同步歌词进度
     *
     * @param position 当前进度
     */

    public void updateLrcPosition(long position) {
        if (lrcHelper != null) {
            lrcHelper.updateProgress(position);
        }
    }

    @Override
    public void onAudioSelected(AudioInfo audio) {
        if (audio == null || mediaController == null) return;
        tryListenMode = false;
        fromCompletion = false;
        mediaController.getTransportControls().playFromMediaId(audio.audioId, null);
    }

    @Override
    public void onStatusClicked(AudioInfo audio) {
        String baseUrl = ApiConst.getSmartFactoryH5Url2(this);
        String url = baseUrl + String.format("/discover/product/topic-detail?productId=%1$s&catalogId=%2$s&topicId=%3$s",
                productInfo.productId, audio.catalogId, audio.topicId);
        WebViewActivity.start(this, new WebViewContract.OpenNewWebPage(url, false));
    }

    /**
     * 点击未购买声音弹出购买提示框
     *
     * @param audioInfo 声音对象
     * @return true：正在播放未购买的声音
     */

    private boolean checkLockAndPrompt(AudioInfo audioInfo) {
        if (audioInfo == null) return false;
        // The dialog appears only when the audio is locked and no prompt is open. Its title reads
        // trial-ended in try-listen mode and buy-all otherwise.
        if (audioInfo.isLock && !purchasePromptShown) {
            int title = tryListenMode ? R.string.try_listen_end_str : R.string.buy_all_str;

            CustomDialog2.showResDialog(this, title,
                    R.string.buy_all_tips, R.string.buy_str, R.string.wait_str,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Either button clears the flag so the next locked audio can prompt
                            // again. The buy button opens the settlement screen for the product's
                            // sale pack.
                            purchasePromptShown = false;
                            // 再次进入支付页面
                            SettlementBoardActivity.startSettlementForProduct(PlayMainActivity.this,
                                    productInfo.productId, productInfo.salePackType, 3);
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            purchasePromptShown = false;
                        }
                    });
            purchasePromptShown = true;
        }
        // Reset after every check, so only a user action that clears it just before the check gets
        // the buy-all title.
        tryListenMode = true;
        return audioInfo.isLock;
    }

    @OnClick({R.id.btn_refresh, R.id.head_info_board})
    public void onViewClickEvent(View v) {
        switch (v.getId()) {
            // A tap on the header opens the product detail page; the refresh button reloads the
            // playlist after a failed load.
            case R.id.head_info_board: {
                String baseUrl = ApiConst.getSmartFactoryH5Url2(this);
                String url = baseUrl + String.format("/discover/product/detail?productId=%s", productInfo.productId);
                WebViewActivity.start(this, new WebViewContract.OpenNewWebPage(url, false));
                break;
            }
            case R.id.btn_refresh: {
                loadPlayList();
                break;
            }
        }
    }

    /**
     * Stores the whole playlist, including its current audio, as JSON under the key handleIntent
     * reads for local playback.
     */
    private void savePlayList() {
        if (playListResult != null) {
            PreferenceUtil.putString(PlayMainActivity.this, "play_list_data",
                    GsonHelper.toJson(playListResult));
        }
    }

    /**
     * After a purchase the list is cleared, the browser is disconnected and the playlist is loaded
     * again from the server. showPlayList then reconnects, because the browser is no longer
     * connected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListeningBoughtMessage(ProductBuySucceedMessage msg) {
        if (msg != null && msg.product != null) {
            productId = msg.product.productId;
            clearPlayList();
            if (mediaBrowser.isConnected()) {
                mediaBrowser.disconnect();
            }
            loadPlayList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSucceed(SyncLoginUserInfo msg) {
        // Login reloads in the same way as a purchase, keeping the current product id.
        clearPlayList();
        if (mediaBrowser.isConnected()) {
            mediaBrowser.disconnect();
        }
        loadPlayList();
    }

    /**
     * Nulling the adapter makes refreshAdapter build a new one for the next list. The old adapter
     * is notified first, so it shows the now empty rows.
     */
    private void clearPlayList() {
        playListResult = null;
        if (listItems != null) {
            listItems.clear();
        }
        audioList.clear();
        if (playListAdapter != null) {
            playListAdapter.notifyDataSetChanged();
            playListAdapter = null;
        }
    }

}
