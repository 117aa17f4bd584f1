/*
 * Robolectric tests that drive the audio player screen end to end against a test server reached
 * through StandIn, watching playback through a MediaControllerCompat attached to the player
 * activity. Most tests reset server data, log in, open a bought product from the study tab's
 * bought list, then act on the player's buttons, seek bar, play list, the main screen's mini
 * player or a deep link. The static helpers idle, started and list are reused by the other tests
 * in this package. fromBought stores the bought-list activity in a static field, so openAgain
 * needs fromBought to have run earlier in the same test. Time mostly moves by idling the main
 * looper in fixed steps, not by real waiting.
 */
package net.caltarix.senior.media;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caltarix.mediaplayer.MediaService;

import net.caltarix.senior.AppSenior;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.login.ui.LoginActivity;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.main.ui.activity.LaunchActivity;
import net.caltarix.senior.main.ui.activity.MainActivity;
import net.caltarix.senior.mediaplayer.activity.PlayMainActivity;
import net.caltarix.senior.mediaplayer.lrc.LrcView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * The service instance built in bindMediaService; tests read its shadow for the foreground
     * notification and for stop state.
     */
    private MediaService service;

    /** MediaService answers the app's bind (Robolectric hands out no service binder); every audio lasts 2 s. */
    @Before
    public void bindMediaService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, MediaService.class);
        // The shadow's bind registry matches by intent, so this action and component must equal
        // the intent the app binds with for the binder below to be handed out.
        Intent bind = new Intent("android.media.browse.MediaBrowserService").setComponent(name);
        service = Robolectric.buildService(MediaService.class, bind).create().get();
        // Registers this instance's own binder for that intent, so the player screen's bind
        // connects to the same service the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
        // The second value is a 100 ms preparation delay, so a newly set source is prepared only
        // after the looper idles about 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 100));
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due in that span, which is
     * how media timers and progress updates fire here.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles 50 ms per check until some activity start is queued on the application, then passes
     * the caller's activity to StandIn.follow; peek only looks and leaves the start queued.
     */
    static Activity started(Activity from) throws Exception {
        StandIn.waitFor(() -> {
            idle(50);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return StandIn.follow(from);
    }

    /**
     * Waits until the adapter holds at least one item, then measures and lays out at a fixed 720
     * by 1280; with no real window, item views exist to click only after this layout.
     */
    static RecyclerView list(Activity activity, int id) throws Exception {
        RecyclerView list = activity.findViewById(id);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * The activity's controller is set only once it connects to the media session, so it is polled
     * until non-null.
     */
    static MediaControllerCompat controller(Activity play) throws Exception {
        StandIn.waitFor(() -> MediaControllerCompat.getMediaController(play) != null);
        return MediaControllerCompat.getMediaController(play);
    }

    /**
     * State PLAYING alone could still belong to the audio before a switch, so the metadata's media
     * id must match too.
     */
    static void waitPlaying(MediaControllerCompat c, String audioId) throws Exception {
        StandIn.waitFor(() -> c.getPlaybackState() != null && c.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                && audioId.equals(c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
    }

    /** Fresh server data (plays are recorded there), logged in as the seeded user, the study tab's "bought" entry, then the bought audio product (p1002). */
    static PlayMainActivity openBoughtAudio() throws Exception {
        // Resets the server so plays recorded by earlier tests do not decide which audio opens.
        StandIn.call("POST", "/_test/reset");
        Activity main = StandIn.launch();
        // Login and the bottom tabs are taken from this activity, so the launch has to end on
        // MainActivity.
        assertTrue("launched " + main, main instanceof MainActivity);
        StandIn.login((BaseActivity) main, "13800000001", "123456");
        return fromBought(main);
    }

    /**
     * The bought-list activity from the last fromBought call; openAgain clicks its first row, so
     * it is null until fromBought has run.
     */
    private static Activity bought;

    /**
     * Selects the tab at index 1, waits for its bought entry to exist, opens the bought list,
     * keeps it in bought, then opens its first product.
     */
    static PlayMainActivity fromBought(Activity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(1).select();
        StandIn.waitFor(() -> main.findViewById(R.id.tv_bought) != null);
        main.findViewById(R.id.tv_bought).performClick();
        bought = started(main);
        return openAgain();
    }

    /** The first bought product once more (the bought screen is still open below the player). */
    static PlayMainActivity openAgain() throws Exception {
        // Row 0 is the audio product in the seeded data, which the cast to PlayMainActivity below
        // relies on.
        list(bought, R.id.lv_bought).getChildAt(0).performClick();
        return (PlayMainActivity) started(bought);
    }

    @Test
    public void boughtAudioPlaysPausesSeeksAndMovesOn() throws Exception {
        PlayMainActivity play = openBoughtAudio();
        MediaControllerCompat c = controller(play);
        // Opening a bought product starts its first audio, a21, without any tap.
        waitPlaying(c, "a21");
        assertEquals("高二物理同步练习", ((TextView) play.findViewById(R.id.tv_album_title)).getText().toString());
        assertEquals(3, list(play, R.id.play_list).getAdapter().getItemCount());
        android.app.NotificationManager notifications = (android.app.NotificationManager) play.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the playing audio's title.
        assertEquals("1.1 质点 参考系", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());
        // started and in the foreground, so it outlives the player screen's unbind and media buttons may start it
        assertEquals(MediaService.class.getName(), shadowOf(play.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("1.1 质点 参考系", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle().toString());

        play.findViewById(R.id.iv_play_or_pause).performClick();
        StandIn.waitFor(() -> c.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        // Pausing also clears the application-wide mediaPlaying flag.
        assertFalse(((AppSenior) play.getApplication()).mediaPlaying);

        SeekBar progress = play.findViewById(R.id.progress);
        progress.setProgress(1500);
        // Calling onStopTrackingTouch by hand plays the part of the end of a drag, where the bar's
        // value is sent as a position.
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        // Paused, the position does not advance, so it can be compared to exactly 1500.
        StandIn.waitFor(() -> c.getPlaybackState().getPosition() == 1500);

        play.findViewById(R.id.iv_next).performClick();
        waitPlaying(c, "a22");
        // Waits out the 100 ms preparation delay of a22 before tapping next again.
        idle(100);
        play.findViewById(R.id.iv_next).performClick();
        // a22 is the last in the queue, so next shows the last-song toast instead of moving on.
        assertEquals(play.getString(R.string.str_last_song), ShadowToast.getTextOfLatestToast());

        idle(100);
        play.findViewById(R.id.ll_speed).performClick();
        // One tap on the speed control sets 1.2 and the label follows.
        StandIn.waitFor(() -> c.getPlaybackState().getPlaybackSpeed() == 1.2f);
        assertEquals(play.getString(R.string.speed_1_2), ((TextView) play.findViewById(R.id.tv_speed)).getText().toString());
    }

    @Test
    public void pausedAudioPlaysOnFromItsPositionOnBothPlayButtonsAndAnotherStartsAtZero() throws Exception {
        PlayMainActivity play = openBoughtAudio();
        MediaControllerCompat c = controller(play);
        waitPlaying(c, "a21");
        // Plays 800 ms after a21 is reported playing; the 700 ms floor below leaves a 100 ms
        // margin.
        idle(800);
        play.findViewById(R.id.iv_play_or_pause).performClick();
        StandIn.waitFor(() -> c.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        long paused = c.getPlaybackState().getPosition();
        assertTrue("paused at " + paused, paused >= 700);
        idle(100);
        play.findViewById(R.id.iv_play_or_pause).performClick();
        waitPlaying(c, "a21");
        // Resuming keeps the paused position instead of starting over at zero.
        assertTrue(c.getPlaybackState().getPosition() >= paused);

        // the mini player of the main screen (shown while playing): pause, then play
        View miniPlay = StandIn.launch().findViewById(R.id.iv_float_play);
        StandIn.waitFor(miniPlay::isShown);
        miniPlay.performClick();
        StandIn.waitFor(() -> c.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        long pausedAgain = c.getPlaybackState().getPosition();
        Thread.sleep(1000); // the mini's play button takes one tap a second (of the wall clock)
        miniPlay.performClick();
        waitPlaying(c, "a21");
        assertTrue(c.getPlaybackState().getPosition() >= pausedAgain);

        // Child 2 of the play list is a22; picking it starts that audio from the start, with under
        // 200 ms allowing for looper time passing during the wait.
        list(play, R.id.play_list).getChildAt(2).performClick();
        waitPlaying(c, "a22");
        assertTrue(c.getPlaybackState().getPosition() < 200);
    }

    @Test
    public void lyricsFollowThePlayingPosition() throws Exception {
        PlayMainActivity play = openBoughtAudio();
        MediaControllerCompat c = controller(play);
        waitPlaying(c, "a21");
        list(play, R.id.play_list).getChildAt(2).performClick();
        waitPlaying(c, "a22");
        LrcView lyrics = play.findViewById(R.id.lrc_list_view);
        // LrcView's private index field is the current lyric row: row 0 at the start of a22, row 1
        // after 1500 ms, which depends on a22's lyric times on the server.
        assertEquals(0, (int) ReflectionHelpers.getField(lyrics, "index"));
        idle(1500);
        assertEquals(1, (int) ReflectionHelpers.getField(lyrics, "index"));
    }

    @Test
    public void miniPlayerShowsOnTheMainScreenAndItsCloseStops() throws Exception {
        PlayMainActivity play = openBoughtAudio();
        MediaControllerCompat c = controller(play);
        waitPlaying(c, "a21");
        Activity main = StandIn.launch();
        View mini = main.findViewById(R.id.ll_media_float);
        // The mini player must be visible and titled with the playing audio.
        StandIn.waitFor(() -> mini.isShown()
                && "1.1 质点 参考系".equals(((TextView) main.findViewById(R.id.tv_float_title)).getText().toString()));

        main.findViewById(R.id.iv_float_close).performClick();
        StandIn.waitFor(() -> c.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED);
        assertFalse(mini.isShown());
        // Closing the mini player stops playback, and the service both leaves the foreground and
        // stops itself.
        assertTrue(shadowOf(service).isForegroundStopped() && shadowOf(service).isStoppedBySelf());
    }

    /** The app started from a deep link of type 2 (play a product's audio, without auto-play). */
    static PlayMainActivity openDeepLink(String productId) throws Exception {
        // The data names audio a1 inside the given product.
        String json = "{\"type\":2,\"data\":{\"productId\":\"" + productId + "\",\"audioId\":\"a1\"}}";
        // NO_WRAP keeps the Base64 text on one line, so it can sit in the link's host part.
        Uri link = Uri.parse("yqjseniorweb://" + Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP));
        // Addressed to LaunchActivity by class name so that activity receives the VIEW intent
        // directly.
        Intent view = new Intent(Intent.ACTION_VIEW, link).setClassName("net.caltarix.senior", LaunchActivity.class.getName());
        // setup runs create through resume; follow must then land on the main screen, and the
        // player is the next start from there.
        Activity main = StandIn.follow(Robolectric.buildActivity(LaunchActivity.class, view).setup().get());
        assertTrue(main instanceof MainActivity);
        return (PlayMainActivity) started(main);
    }

    @Test
    public void deepLinkToAnAudioTheProductLacksStillPausesAndPlaysTheLastAudio() throws Exception {
        PlayMainActivity first = openBoughtAudio();
        waitPlaying(controller(first), "a21");
        // Closes the player screen while the service still holds a21, before the link opens p1002
        // with audio a1, which that product lacks.
        first.finish();
        idle(300);

        PlayMainActivity play = openDeepLink("p1002");
        MediaControllerCompat c = controller(play);
        idle(500);
        play.findViewById(R.id.iv_play_or_pause).performClick();
        StandIn.waitFor(() -> c.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        idle(300);
        play.findViewById(R.id.iv_play_or_pause).performClick();
        // After pause and play on the linked screen, playback is back on a21, the audio playing
        // before.
        waitPlaying(c, "a21");
    }

    @Test
    public void unknownProductShowsTheEmptyListWithRefresh() throws Exception {
        PlayMainActivity play = openDeepLink("p404");
        // p404 is not on the server, so the empty view with its refresh replaces the list and a
        // toast reports it.
        StandIn.waitFor(() -> play.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("产品不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, play.findViewById(R.id.play_list).getVisibility());
    }

    @Test
    public void lockedAudioFromADeepLinkOffersToBuyWhichAsksToLogInFirst() throws Exception {
        PlayMainActivity play = openDeepLink("p1001");
        MediaControllerCompat c = controller(play);
        StandIn.waitFor(() -> c.getMetadata() != null);
        // No one is logged in here; the link asks for no auto-play, so metadata loads without
        // playback.
        assertTrue(c.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING);

        // Row 2 is a locked audio; tapping it opens a dialog instead of playing.
        list(play, R.id.play_list).getChildAt(2).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(c.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // The dialog's positive button leads to the login screen first, since no user is logged
        // in.
        assertTrue(started(play) instanceof LoginActivity);
    }

    @Test
    public void reopeningTheProductResumesTheLastPlayedAudio() throws Exception {
        PlayMainActivity play = openBoughtAudio();
        MediaControllerCompat c = controller(play);
        waitPlaying(c, "a21");
        // Switching to a22 and pausing it makes a22 the last played audio of this product.
        list(play, R.id.play_list).getChildAt(2).performClick();
        waitPlaying(c, "a22");
        idle(200);
        play.findViewById(R.id.iv_play_or_pause).performClick();
        StandIn.waitFor(() -> c.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);

        PlayMainActivity again = openAgain();
        // Reopening the same product from the bought list starts a22, not the product's first
        // audio.
        waitPlaying(controller(again), "a22");
    }
}
