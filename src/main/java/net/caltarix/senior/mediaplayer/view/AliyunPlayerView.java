/*
 * A RelativeLayout stacking a system VideoView under a TipsView. VideoView events become tips and
 * are forwarded to listeners set from outside, and taps on tips become VideoView calls: reopen the
 * source, replay from 0, or go on after a network change. The source and referer are kept so
 * reopen can load the same uri again with a Referer header. A connectivity receiver is registered
 * from attach to detach, and start, pause, resume and stop share the pausedWhilePlaying flag.
 */
package net.caltarix.senior.mediaplayer.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.alivc.player.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;

import java.util.HashMap;
import java.util.Map;

import net.caltarix.senior.mediaplayer.view.tipsview.TipsView;

/**
 * Video player view: a VideoView under a TipsView overlay (loading, error, not-purchased, replay and
 * network-change tips).
 */
public class AliyunPlayerView extends RelativeLayout {

    /** 播放器主题色 */
    public enum Theme {
        /**
         * Each constant holds an ARGB colour; the top byte 0xFF makes it opaque.
         */
        Blue(0xFF35C2F5), Green(0xFF2BC064), Orange(0xFFFF9A23), Red(0xFFF44336);

        public final int color;

        Theme(int color) {
            this.color = color;
        }
    }

    public interface OnBuyEvent {
        void onBuy();
    }

    private final VideoView videoView;
    private final TipsView tipsView;
    private IAliyunVodPlayer.OnPreparedListener preparedListener;
    private IAliyunVodPlayer.OnCompletionListener completionListener;
    private OnBuyEvent buyEvent;
    /**
     * Set by setLocalSource and cleared by reset; reopen and the watchdog act only while it is
     * set.
     */
    private AliyunLocalSource source;
    private String referer;
    /** True when pause() stopped a playing video, so resume() starts it again. */
    private boolean pausedWhilePlaying;
    /** Network watchdog: leaving WiFi for mobile data pauses the video and asks before going on. */
    private final BroadcastReceiver netWatchdog = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The active network is read from the system on each broadcast, not from the intent.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Broadcasts while disconnected are ignored, so losing the network alone neither
            // pauses nor shows a tip.
            if (info == null || !info.isConnected()) {
                return;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                tipsView.hideNetChangeView();
            } else if (source != null) {
                pause();
                tipsView.showNetChangeView();
            }
        }
    };

    public AliyunPlayerView(Context context) {
        this(context, null);
    }

    public AliyunPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(videoView, videoParams);
        videoView.setMediaController(new MediaController(context));
        tipsView = new TipsView(context);
        addView(tipsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tipsView.setTheme(Theme.Blue);
        tipsView.setOnTipClickListener(new TipsView.OnTipClickListener() {
            @Override
            public void onRetry() {
                // Retry and error retry both reload the current source through reopen, which does
                // nothing when there is no source.
                reopen();
            }

            @Override
            public void onReplay() {
                // Replay clears the tips and plays from the start without loading the source
                // again.
                tipsView.hideAllTips();
                videoView.seekTo(0);
                videoView.start();
            }

            @Override
            public void onNetContinue() {
                tipsView.hideNetChangeView();
                // Going on after a network change plays from where pause stopped, without touching
                // pausedWhilePlaying.
                videoView.start();
            }

            @Override
            public void onErrorRetry() {
                reopen();
            }

            @Override
            public void onNetSettingClick() {
                getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }

            @Override
            public void onBuy() {
                if (buyEvent != null) {
                    buyEvent.onBuy();
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Loading and error tips go away once the video is prepared; playback itself waits
                // for the listener to call start().
                tipsView.hideAllTips();
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                tipsView.showReplayView();
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                tipsView.hideAllTips();
                // A timeout in either code maps to the loading-timeout code and anything else to
                // the unknown-error code; extra is passed to the tip as well.
                int code = what == MediaPlayer.MEDIA_ERROR_TIMED_OUT || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                        ? AliyunErrorCode.ALIVC_ERROR_LOADING_TIMEOUT.getCode() : AliyunErrorCode.ALIVC_ERROR_UNKNOWN.getCode();
                tipsView.showErrorView(code, extra, null);
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach and unregistered on each detach, so the two calls stay paired.
        getContext().registerReceiver(netWatchdog, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(netWatchdog);
        super.onDetachedFromWindow();
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener l) {
        this.preparedListener = l;
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener l) {
        this.completionListener = l;
    }

    public void setOnBuyEvent(OnBuyEvent l) {
        this.buyEvent = l;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /** Opens the source; playback starts when the caller calls start() from onPrepared. */
    public void setLocalSource(AliyunLocalSource source) {
        this.source = source;
        reopen();
    }

    private void reopen() {
        // Nothing happens without a source or its uri string.
        if (source == null || source.getSource() == null) {
            return;
        }
        tipsView.hideAllTips();
        tipsView.showOnlyLoadingView();
        // A header map is always passed; it is empty when no referer was set.
        Map<String, String> headers = new HashMap<>();
        if (referer != null) {
            headers.put("Referer", referer);
        }
        // setVideoURI prepares in the background; the onPrepared listener above fires when it is
        // done.
        videoView.setVideoURI(Uri.parse(source.getSource()), headers);
    }

    public void start() {
        // Clearing the flag stops a later resume from starting playback a second time on its own.
        pausedWhilePlaying = false;
        videoView.start();
    }

    public void seekTo(int ms) {
        videoView.seekTo(ms);
    }

    public void pause() {
        // Read before pausing, because isPlaying is false afterwards; a second pause in a row
        // therefore clears the flag.
        pausedWhilePlaying = videoView.isPlaying();
        videoView.pause();
    }

    public void resume() {
        // Starts only what the last pause() found playing; otherwise resume does nothing.
        if (pausedWhilePlaying) {
            start();
        }
    }

    public void stop() {
        pausedWhilePlaying = false;
        // stopPlayback releases the player, so playing again needs a new load through
        // setLocalSource or a retry.
        videoView.stopPlayback();
    }

    /** Drops the current video; the overlay offers to buy it (the only caller resets an unpaid video). */
    public void reset() {
        stop();
        // With source null, the watchdog no longer pauses and retry taps do nothing.
        source = null;
        tipsView.hideAllTips();
        tipsView.showNotPurchaseView();
    }

    public void release() {
        stop();
        // With the listeners removed, player callbacks no longer reach the tips or the outer
        // listeners.
        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        videoView.setOnErrorListener(null);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * Returns false when the key was used here (BACK in landscape goes back to portrait), true
     * when the activity may handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Orientation can only be requested on an Activity context; anywhere else, BACK passes
        // through with true.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return false;
        }
        return true;
    }
}
