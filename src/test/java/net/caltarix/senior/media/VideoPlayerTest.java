/*
 * Robolectric tests of the video player screen, opened from the seeded user's bought list and
 * checked through the VideoView inside the player view and the tip views over it. Robolectric
 * plays no media, so the player's callbacks are fired by hand through ShadowVideoView's stored
 * listeners, and the loaded address is read from VideoView's private mUri field. The helpers take
 * the player view's child 0 as the VideoView and child 1 as the TipsView. openBoughtVideo resets
 * the server and logs in only on its first call in a test instance, caching the bought list in a
 * field.
 */
package net.caltarix.senior.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.mediaplayer.activity.VideoPlayActivity;
import net.caltarix.senior.mediaplayer.view.AliyunPlayerView;
import net.caltarix.senior.mediaplayer.view.tipsview.ErrorView;
import net.caltarix.senior.mediaplayer.view.tipsview.LoadingView;
import net.caltarix.senior.mediaplayer.view.tipsview.NetChangeView;
import net.caltarix.senior.mediaplayer.view.tipsview.NotPurchaseView;
import net.caltarix.senior.mediaplayer.view.tipsview.ReplayView;
import net.caltarix.senior.mediaplayer.view.tipsview.TipsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * The bought-list activity; a second openBoughtVideo call in the same test reuses it and skips
     * the reset and login.
     */
    private Activity bought;

    /** The seeded user's bought products; the second is the video pack of p1001 (catalog c1). */
    private ActivityController<VideoPlayActivity> openBoughtVideo() throws Exception {
        if (bought == null) {
            StandIn.call("POST", "/_test/reset");
            Activity main = StandIn.launch();
            StandIn.login((BaseActivity) main, "13800000001", "123456");
            ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(1).select();
            StandIn.waitFor(() -> main.findViewById(R.id.tv_bought) != null);
            main.findViewById(R.id.tv_bought).performClick();
            bought = AudioPlayerTest.started(main);
        }
        // Row 1 is the video product in the seeded data.
        AudioPlayerTest.list(bought, R.id.lv_bought).getChildAt(1).performClick();
        // getNextStartedActivity removes the intent from the queue, unlike the peek in
        // AudioPlayerTest.started, and the screen is then built by hand from it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<VideoPlayActivity> video = Robolectric.buildActivity(VideoPlayActivity.class, next).setup();
        // The screen counts as ready once its VideoView has a URI.
        StandIn.waitFor(() -> uri(video.get()) != null);
        return video;
    }

    private static AliyunPlayerView player(Activity video) {
        return video.findViewById(R.id.aliyunPlayerView);
    }

    private static VideoView videoView(Activity video) {
        return (VideoView) player(video).getChildAt(0);
    }

    /**
     * mUri is null until the screen sets a video, so null means nothing is loaded yet.
     */
    private static String uri(Activity video) {
        Object uri = ReflectionHelpers.getField(videoView(video), "mUri");
        return uri == null ? null : uri.toString();
    }

    /** The tip of that type is on screen. */
    private static boolean tip(Activity video, Class<? extends View> type) {
        // A tip counts only when it is both of the type and VISIBLE, since the tips are children
        // of this view shown and hidden by visibility.
        TipsView tips = (TipsView) player(video).getChildAt(1);
        for (int i = 0; i < tips.getChildCount(); i++) {
            if (type.isInstance(tips.getChildAt(i)) && tips.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assumes a tip's child 1 is a ViewGroup whose child 0 is its button; any other layout throws
     * ClassCastException.
     */
    private static void clickButton(View tip) {
        ((ViewGroup) ((ViewGroup) tip).getChildAt(1)).getChildAt(0).performClick();
    }

    @Test
    public void boughtVideoPlaysAndItsRecordResumesIt() throws Exception {
        ActivityController<VideoPlayActivity> video = openBoughtVideo();
        assertEquals(StandIn.server() + "/static/media/v1.mp4", uri(video.get()));
        ShadowVideoView screen = shadowOf(videoView(video.get()));
        // Fires the prepared callback with a null player; the screen then starts playback, which
        // the shadow records as START.
        screen.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
        videoView(video.get()).seekTo(5000);
        // Seeks to 5000 ms, then runs the teardown callbacks so the screen can record that
        // position.
        video.pause().stop().destroy();

        ActivityController<VideoPlayActivity> again = openBoughtVideo();
        assertEquals(StandIn.server() + "/static/media/v1.mp4", uri(again.get()));
        ShadowVideoView screen2 = shadowOf(videoView(again.get()));
        screen2.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, screen2.getCurrentVideoState());
        // The reopened screen picks up the recorded 5000 ms after preparing.
        assertEquals(5000, videoView(again.get()).getCurrentPosition());
    }

    @Test
    public void tipsShowOnTheirCausesAndFullScreenGoesBack() throws Exception {
        VideoPlayActivity video = openBoughtVideo().get();
        // The loading tip shows until the prepared callback fires.
        assertTrue(tip(video, LoadingView.class));
        ShadowVideoView screen = shadowOf(videoView(video));
        screen.getOnPreparedListener().onPrepared(null);
        assertFalse(tip(video, LoadingView.class));

        screen.getOnCompletionListener().onCompletion(null);
        // Completion brings up the replay tip.
        assertTrue(tip(video, ReplayView.class));

        screen.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
        assertTrue(tip(video, ErrorView.class));
        clickButtonOf(video, ErrorView.class);
        // The error tip's button retries, which shows loading again.
        assertTrue(tip(video, LoadingView.class));
        // Prepared again so the network step starts from playback.
        screen.getOnPreparedListener().onPrepared(null);

        ConnectivityManager cm = (ConnectivityManager) video.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Switching the active network to mobile and broadcasting the connectivity change shows
        // the net-change tip and leaves the video not started.
        video.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.waitFor(() -> tip(video, NetChangeView.class));
        assertFalse(screen.getCurrentVideoState() == ShadowVideoView.START);

        WebViewContract.BridgeOfH5AndApp bridge = (WebViewContract.BridgeOfH5AndApp)
                shadowOf((android.webkit.WebView) video.findViewById(R.id.webView)).getJavascriptInterface("nativeBridge");
        // Passes action 942 to the bridge registered as nativeBridge, with data whose canPlay is
        // false; the screen then shows the not-purchased tip and a dialog.
        bridge.passDataToApp(942, "{\"videoId\":\"v3\",\"videoName\":\"2.1\",\"videoUrl\":\"" + StandIn.server()
                + "/static/media/v3.mp4\",\"canPlay\":false,\"productId\":\"p1001\",\"catalogId\":\"c2\",\"salesPackType\":3}");
        StandIn.waitFor(() -> tip(video, NotPurchaseView.class));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        RuntimeEnvironment.setQualifiers("+land");
        // Landscape qualifiers plus the new configuration make the player fill the full height.
        video.onConfigurationChanged(video.getResources().getConfiguration());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player(video).getLayoutParams().height);
        // Back while in landscape returns false from onKeyDown and requests portrait orientation.
        assertFalse(video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
    }

    /**
     * Clicks the button of every child of the type, visible or not.
     */
    private static void clickButtonOf(Activity video, Class<? extends View> type) {
        TipsView tips = (TipsView) player(video).getChildAt(1);
        for (int i = 0; i < tips.getChildCount(); i++) {
            if (type.isInstance(tips.getChildAt(i))) {
                clickButton(tips.getChildAt(i));
            }
        }
    }
}
