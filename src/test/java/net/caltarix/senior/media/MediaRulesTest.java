/*
 * Runs checks with no screen on three parts behind the players: the lyric parser's tag times, the
 * per-product video record store, and MediaService's queue rules driven straight through a
 * MediaControllerCompat on its session token. The queue test fills PlaybackManager's static audio
 * list before sending the custom media-source action, so that order matters.
 */
package net.caltarix.senior.media;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.caltarix.mediaplayer.MediaService;
import com.caltarix.mediaplayer.model.AudioInfo;
import com.caltarix.mediaplayer.playback.PlaybackManager;

import net.caltarix.senior.StandIn;
import net.caltarix.senior.mediaplayer.bean.VideoInfo;
import net.caltarix.senior.mediaplayer.biz.VideoPlayRecordBiz;
import net.caltarix.senior.mediaplayer.lrc.LrcInfo;
import net.caltarix.senior.mediaplayer.lrc.LrcParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    @Test
    public void lyricTagsWithAndWithoutFractionsGiveTheirTimes() {
        LrcInfo info = new LrcParse("[00:00]第一行\n\n[00:02.5]第二行\n[01:05.32]第三行\n[02:00]").parse();
        // The blank line yields no row, so four tags give four rows.
        assertEquals(4, info.rows.size());
        // Fractions are decimal parts of a second: [00:02.5] is 2000 + 500 = 2500 ms, and
        // [01:05.32] is 60000 + 5000 + 320 = 65320 ms.
        long[] times = {0, 2500, 65320, 120000};
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], info.rows.get(i).time);
        }
        assertEquals("第二行", info.rows.get(1).text);
        // A tag with no text after it still gives a row, with empty text.
        assertEquals("", info.rows.get(3).text);
    }

    @Test
    public void videoRecordIsKeptPerProductAndClearedOnLogout() {
        Application app = RuntimeEnvironment.getApplication();
        VideoInfo first = new VideoInfo();
        first.productId = "p1001";
        first.videoId = "v1";
        first.lastPosition = 1000;
        VideoPlayRecordBiz.getInstance().saveRecord(app, first);
        first.videoId = "v2";
        first.lastPosition = 3000;
        // Saving again with the same productId replaces the record; the same object is reused, so
        // the read-back must show the second save's values.
        VideoPlayRecordBiz.getInstance().saveRecord(app, first);
        VideoInfo record = VideoPlayRecordBiz.getInstance().getRecord(app, "p1001");
        assertEquals("v2", record.videoId);
        assertEquals(3000, record.lastPosition);
        // A product never saved gives null rather than an empty record.
        assertNull(VideoPlayRecordBiz.getInstance().getRecord(app, "p1002"));
        // clearRecords drops the record of every product.
        VideoPlayRecordBiz.getInstance().clearRecords(app);
        assertNull(VideoPlayRecordBiz.getInstance().getRecord(app, "p1001"));
    }

    /**
     * Builds a queue entry; the URL only has to be a valid data source, as ShadowMediaPlayer
     * answers with its provider's media info.
     */
    private static AudioInfo audio(String id, boolean locked) {
        AudioInfo a = new AudioInfo();
        a.audioId = id;
        a.title = id;
        a.duration = 2;
        a.isLock = locked;
        a.audioUrl = "http://127.0.0.1/" + id + ".wav";
        return a;
    }

    @Test
    public void lockedAudioIsNeverPlayedAndTheQueueStopsAtItsEnds() throws Exception {
        // Zero preparation delay, so a source is prepared as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Built with no bind intent; the controller talks to the session directly through its
        // token.
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        MediaControllerCompat c = new MediaControllerCompat(RuntimeEnvironment.getApplication(), service.getSessionToken());
        // audioList is static, so it is cleared before this test's two entries go in.
        PlaybackManager.audioList.clear();
        PlaybackManager.audioList.add(audio("free", false));
        PlaybackManager.audioList.add(audio("locked", true));
        c.getTransportControls().sendCustomAction(MediaService.CUSTOM_MEDIA_SOURCE, new Bundle());

        // The id is given in capitals while the metadata reports lower case; the test expects the
        // entry to be found anyway.
        c.getTransportControls().playFromMediaId("LOCKED", null);
        StandIn.waitFor(() -> c.getMetadata() != null && "locked".equals(c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
        // A locked entry becomes current but is held PAUSED instead of playing.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, c.getPlaybackState().getState());
        c.getTransportControls().skipToNext();
        AudioPlayerTest.idle(100);
        // Next from the last entry leaves the current item where it is.
        assertEquals("locked", c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));

        c.getTransportControls().skipToPrevious();
        StandIn.waitFor(() -> c.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("free", c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        c.getTransportControls().skipToPrevious();
        AudioPlayerTest.idle(100);
        // Previous from the locked entry plays the free one; previous again from the first entry
        // stays there.
        assertEquals("free", c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));

        // 2100 ms covers the free entry's 2000 ms length, so it completes and the queue moves on
        // to the locked entry, which again stays PAUSED.
        AudioPlayerTest.idle(2100);
        assertEquals("locked", c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, c.getPlaybackState().getState());
    }
}
