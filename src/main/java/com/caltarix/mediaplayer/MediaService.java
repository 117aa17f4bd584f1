/*
 * SessionCallback turns controller commands into playAt, moveTo, pausePlayback and stopPlayback.
 * Each of these ends in publishState, which records state, restarts or cancels the one-second
 * progress tick, sends the PlaybackStateCompat and rebuilds or cancels the notification.
 * updateNotification also moves the service into and out of the started foreground state. The
 * queue, index, player and playerPrepared are shared by all of them. Each item gets a fresh
 * MediaPlayer: playAt releases the old one, prepares the new one asynchronously, and onPrepared
 * starts it.
 */
package com.caltarix.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.caltarix.mediaplayer.model.AudioInfo;
import com.caltarix.mediaplayer.playback.PlaybackManager;
import com.caltarix.mediaplayer.utils.LogHelper;
import com.google.gson.Gson;

import net.caltarix.senior.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the audios of a product's play list with Android's MediaPlayer behind a media session.
 * The queue comes from PlaybackManager.audioList on the MEDIA_SOURCE custom action; locked audios
 * are never played. Session extras carry one key at a time: QUEUE_CURRENT_INDEX, BUFFER_CHANGE,
 * SEEK_POSITION, LAST_COMPLETION. The broadcasts com.caltarix.mediaplayer.stop and .pause stop
 * or pause playback. While an audio is playing or paused, a media notification (shown on the lock
 * screen too) offers previous, play/pause and next; its buttons come back through MediaButtonReceiver.
 * While it shows, the service is started and in the foreground.
 */
public class MediaService extends MediaBrowserServiceCompat {
    private static final String TAG = LogHelper.buildTagForClass(MediaService.class);

    public static final String ACTION_STOP = "com.caltarix.mediaplayer.stop";
    public static final String ACTION_PAUSE = "com.caltarix.mediaplayer.pause";
    /**
     * Its extras may carry the cover URL under "COVER". The items themselves are read from
     * PlaybackManager.audioList, so that list must be filled before this action is sent.
     */
    public static final String CUSTOM_MEDIA_SOURCE = "com.caltarix.mediaplayer.MEDIA_SOURCE";
    /**
     * Both this action and SKIP_TO_FIRST drop the player and select the first item, stopped at 0.
     */
    public static final String CUSTOM_RESET_QUEUE = "com.caltarix.mediaplayer.RESET_QUEUE";
    public static final String CUSTOM_SKIP_TO_FIRST = "com.caltarix.mediaplayer.SKIP_TO_FIRST";
    /**
     * The speed is read from the float extra "PLAY_SPEED", which defaults to 1.
     */
    public static final String CUSTOM_PLAY_SPEED = "com.caltarix.mediaplayer.PLAY_SPEED";

    /**
     * The same set is advertised in every state, so skip or seek may arrive when it cannot apply;
     * the callbacks ignore those cases.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_PREPARE;

    /**
     * The same id serves startForeground and every cancel, so there is only ever one playback
     * notification.
     */
    private static final int NOTIFICATION_ID = 0x3e1;
    private static final String CHANNEL_ID = "media_playback";

    private final Gson gson = new Gson();
    /**
     * This is the service's own copy of the play list, replaced only on MEDIA_SOURCE; the browse
     * list and session queue are built from it.
     */
    private final List<AudioInfo> queue = new ArrayList<>();
    private MediaSessionCompat session;
    private MediaPlayer player;
    /**
     * It is true from onPrepared until releasePlayer. It guards the player calls that need a
     * prepared MediaPlayer, such as start, seekTo and getCurrentPosition.
     */
    private boolean playerPrepared;
    /**
     * It is -1 while no item is selected; moveTo sets it.
     */
    private int index = -1;
    private String coverUrl;
    private float speed = 1f;
    /**
     * The last state published; seek, seek-complete and speed changes publish it again unchanged.
     */
    private int state = PlaybackStateCompat.STATE_NONE;
    /**
     * It starts as AudioInfo.duration in ms and is replaced by the player's own duration once
     * prepared.
     */
    private long durationMs;
    private long bufferedMs;
    /**
     * It is true once startForegroundService has been called, until updateNotification calls
     * stopSelf.
     */
    private boolean started;
    /**
     * Created during service construction on the main thread, so the progress tick runs on the
     * main looper.
     */
    private final Handler handler = new Handler();
    /** While playing, the position is published every second, so the UI's progress and lyrics follow it. */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // Publishing PLAYING posts this tick again after 1 s, so it repeats only while
            // playing. Any other published state removes it.
            if (player != null && playerPrepared && player.isPlaying()) {
                publishState(PlaybackStateCompat.STATE_PLAYING, player.getCurrentPosition());
            }
        }
    };

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_STOP.equals(intent.getAction())) {
                stopPlayback();
            } else if (ACTION_PAUSE.equals(intent.getAction())) {
                pausePlayback();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "MediaService");
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new SessionCallback());
        setSessionToken(session.getSessionToken());
        // With index still -1, this first publish only cancels any notification; started is false,
        // so stopSelf is not called.
        publishState(PlaybackStateCompat.STATE_NONE, 0);
        session.setActive(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_PAUSE);
        // From API 33 a runtime receiver must declare whether it is exported. NOT_EXPORTED keeps
        // out other apps' broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification buttons start the service with a media-button intent, and handleIntent
        // passes its key event to SessionCallback.
        MediaButtonReceiver.handleIntent(session, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The pending tick is removed so it cannot fire after the session is released.
        handler.removeCallbacks(progressTick);
        unregisterReceiver(controlReceiver);
        releasePlayer();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        session.setActive(false);
        session.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, and onLoadChildren answers any parent id with the whole
        // queue.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (AudioInfo audio : queue) {
            // Every item is flagged playable, locked ones included; onPlayFromMediaId on a locked
            // item only shows it paused.
            items.add(new MediaBrowserCompat.MediaItem(describe(audio), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(items);
    }

    private MediaDescriptionCompat describe(AudioInfo audio) {
        // The audioId becomes the media id here, so indexOf matches the ids that browse clients
        // and queue items carry.
        return new MediaDescriptionCompat.Builder().setMediaId(audio.audioId).setTitle(audio.title)
                .setSubtitle(audio.productTitle).build();
    }

    private final class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPrepare() {
            // This only selects the first item and publishes its metadata; no player is created.
            if (index < 0 && !queue.isEmpty()) {
                moveTo(0);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            int found = indexOf(mediaId);
            if (found == index && player != null && playerPrepared) {
                // the item already loaded plays on from where it is
                onPlay();
            } else if (found >= 0) {
                // This branch is also taken for the current item while it is still buffering or
                // has been released, which restarts it from 0.
                playAt(found);
            }
        }

        @Override
        public void onPlay() {
            // A locked current item never reaches start. Resuming a prepared, paused player
            // reapplies the speed.
            if (player != null && playerPrepared && !player.isPlaying() && index >= 0 && !queue.get(index).isLock) {
                player.start();
                applySpeed();
                publishState(PlaybackStateCompat.STATE_PLAYING, player.getCurrentPosition());
            } else if (player == null && !queue.isEmpty()) {
                playAt(Math.max(index, 0));
            }
        }

        @Override
        public void onPause() {
            pausePlayback();
        }

        @Override
        public void onStop() {
            stopPlayback();
        }

        @Override
        public void onSeekTo(long pos) {
            // The position is cast to int ms for MediaPlayer. It is reported at once, and
            // onSeekComplete reports the actual position later.
            if (player != null && playerPrepared) {
                player.seekTo((int) pos);
                publishState(state, pos);
            }
            // The requested position is announced even when no player is prepared.
            putExtra("SEEK_POSITION", pos);
        }

        @Override
        public void onSkipToNext() {
            // Skips stop at the ends of the queue and never wrap.
            if (index + 1 < queue.size()) {
                playAt(index + 1);
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (index > 0) {
                playAt(index - 1);
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            if (CUSTOM_MEDIA_SOURCE.equals(action)) {
                // The current item's id is kept so the index can be found again in the new list.
                String currentId = index >= 0 ? queue.get(index).audioId : null;
                coverUrl = extras == null ? null : extras.getString("COVER");
                queue.clear();
                queue.addAll(PlaybackManager.audioList);
                List<MediaSessionCompat.QueueItem> items = new ArrayList<>();
                for (int i = 0; i < queue.size(); i++) {
                    items.add(new MediaSessionCompat.QueueItem(describe(queue.get(i)), i));
                }
                session.setQueue(items);
                // The index follows the playing audio by id through a reordered list, or becomes
                // -1 if the audio is gone. The player is left running.
                index = currentId == null ? -1 : indexOf(currentId);
            } else if (CUSTOM_RESET_QUEUE.equals(action) || CUSTOM_SKIP_TO_FIRST.equals(action)) {
                if (!queue.isEmpty()) {
                    // The player is released before moveTo so the STOPPED state below leaves
                    // nothing playing; STOPPED also removes the notification.
                    releasePlayer();
                    moveTo(0);
                    publishState(PlaybackStateCompat.STATE_STOPPED, 0);
                }
            } else if (CUSTOM_PLAY_SPEED.equals(action) && extras != null) {
                speed = extras.getFloat("PLAY_SPEED", 1f);
                // A paused or preparing player gets the new speed on its next start, in onPlay or
                // onPrepared.
                if (player != null && player.isPlaying()) {
                    applySpeed();
                }
                // The state is published again, so controllers see the new speed without a state
                // change.
                publishState(state, player != null && playerPrepared ? player.getCurrentPosition() : 0);
            }
        }
    }

    private int indexOf(String mediaId) {
        // A null mediaId skips the loop and yields -1. Matching ignores case, and the first match
        // wins.
        for (int i = 0; mediaId != null && i < queue.size(); i++) {
            if (mediaId.equalsIgnoreCase(queue.get(i).audioId)) {
                return i;
            }
        }
        return -1;
    }

    /** Points at an item and publishes it, without playing. */
    private void moveTo(int position) {
        index = position;
        AudioInfo audio = queue.get(position);
        // Seconds become ms: a duration of 245 gives 245000. The buffered position restarts at 0
        // for each item.
        durationMs = audio.duration * 1000;
        bufferedMs = 0;
        publishMetadata();
        putExtra("QUEUE_CURRENT_INDEX", position);
    }

    private void playAt(int position) {
        // The old player is released first, so at most one MediaPlayer exists.
        releasePlayer();
        moveTo(position);
        AudioInfo audio = queue.get(position);
        // A locked item gets no player; it is shown paused at 0 with its metadata.
        if (audio.isLock) {
            publishState(PlaybackStateCompat.STATE_PAUSED, 0);
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // This is set before start, so the tick and state reads that follow may query the
                // player.
                playerPrepared = true;
                // getDuration returns -1 when the length is unknown, and then the list's duration
                // stays.
                if (mp.getDuration() > 0) {
                    durationMs = mp.getDuration();
                    publishMetadata();
                }
                mp.start();
                applySpeed();
                publishState(PlaybackStateCompat.STATE_PLAYING, mp.getCurrentPosition());
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Percent becomes ms using long math: a duration of 245000 at 40 % gives 98000.
                bufferedMs = durationMs * percent / 100;
                putExtra("BUFFER_CHANGE", bufferedMs);
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                publishState(state, mp.getCurrentPosition());
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback advances until the last item, which stops with LAST_COMPLETION. A
                // locked next item shows paused and ends the chain.
                if (index + 1 < queue.size()) {
                    playAt(index + 1);
                } else {
                    releasePlayer();
                    publishState(PlaybackStateCompat.STATE_STOPPED, 0);
                    putExtra("LAST_COMPLETION", true);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogHelper.logError(TAG, "play error ", what, "/", extra);
                releasePlayer();
                publishState(PlaybackStateCompat.STATE_ERROR, 0);
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion and advance the queue.
                return true;
            }
        });
        try {
            // setDataSource throws for a bad URL or state, which goes to the catch. prepareAsync
            // returns at once, so BUFFERING is published before onPrepared runs.
            player.setDataSource(audio.audioUrl);
            player.prepareAsync();
            publishState(PlaybackStateCompat.STATE_BUFFERING, 0);
        } catch (Exception e) {
            LogHelper.logException(TAG, e, "cannot play ", audio.audioUrl);
            releasePlayer();
            publishState(PlaybackStateCompat.STATE_ERROR, 0);
        }
    }

    private void pausePlayback() {
        if (player != null && playerPrepared && player.isPlaying()) {
            player.pause();
            publishState(PlaybackStateCompat.STATE_PAUSED, player.getCurrentPosition());
        } else if (state == PlaybackStateCompat.STATE_BUFFERING) {
            releasePlayer();
            publishState(PlaybackStateCompat.STATE_PAUSED, 0);
        }
    }

    private void stopPlayback() {
        releasePlayer();
        publishState(PlaybackStateCompat.STATE_STOPPED, 0);
    }

    /**
     * It is safe to call repeatedly, and it clears playerPrepared even when there is no player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        playerPrepared = false;
    }

    /** The speed is kept in its own field: it is applied to the player and reported in the state. */
    private void applySpeed() {
        // Below API 23 the speed is only reported in the state, not applied. An unsupported speed
        // throws and is logged.
        if (player == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (Exception e) {
            LogHelper.logWarn(TAG, "speed not applied: ", e);
        }
    }

    private void publishMetadata() {
        // The index must point into the queue. AUDIO_INFO carries the whole item as JSON,
        // including fields such as lrcContent that have no standard key.
        AudioInfo audio = queue.get(index);
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, audio.audioId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, audio.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, audio.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, audio.productTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, coverUrl)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)
                .putString("AUDIO_INFO", gson.toJson(audio))
                .build());
    }

    private void publishState(int newState, long position) {
        // Any publish cancels the tick, and only PLAYING schedules it again, so at most one tick
        // is ever pending.
        state = newState;
        handler.removeCallbacks(progressTick);
        if (newState == PlaybackStateCompat.STATE_PLAYING) {
            handler.postDelayed(progressTick, 1000);
        }
        // The update time and speed let controllers extrapolate the position between ticks.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(newState, position, speed, SystemClock.elapsedRealtime())
                .setBufferedPosition(bufferedMs)
                .build());
        // The notification is rebuilt on every publish, including each one-second tick.
        updateNotification();
    }

    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The notification shows only for a selected item that is playing, paused or buffering.
        // Otherwise it is removed, the service leaves the foreground, and stopSelf runs once.
        if (index < 0 || (state != PlaybackStateCompat.STATE_PLAYING && state != PlaybackStateCompat.STATE_PAUSED
                && state != PlaybackStateCompat.STATE_BUFFERING)) {
            manager.cancel(NOTIFICATION_ID);
            stopForeground(true);
            if (started) {
                started = false;
                stopSelf();
            }
            return;
        }
        // From API 26 the channel must exist before notifying; it is created only when missing.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.title_playing),
                    NotificationManager.IMPORTANCE_LOW));
        }
        AudioInfo audio = queue.get(index);
        // The middle button shows play only when paused, and pause while playing or buffering.
        boolean paused = state == PlaybackStateCompat.STATE_PAUSED;
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(audio.title)
                .setContentText(audio.productTitle)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
                .addAction(R.mipmap.ic_media_play_gray, getString(R.string.media_previous),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
                .addAction(paused ? R.mipmap.ic_media_play : R.mipmap.ic_media_pause, getString(R.string.title_playing),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE))
                .addAction(R.mipmap.ic_media_play_gray, getString(R.string.media_next),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(session.getSessionToken()).setShowActionsInCompactView(0, 1, 2))
                .build();
        // Started as well as bound, so playback goes on after the player screen unbinds (the main
        // and settings screens stop the service), and in the foreground, which a media button's
        // start of the service asks for on Android 8 and later.
        if (!started) {
            started = true;
            ContextCompat.startForegroundService(this, new Intent(this, MediaService.class));
        }
        // On Android 8+ startForegroundService must be followed by startForeground, which happens
        // in the same call. Repeating it on each update refreshes the shown notification.
        startForeground(NOTIFICATION_ID, notification);
    }

    private void putExtra(String key, Object value) {
        Bundle extras = new Bundle();
        // An Integer is stored as int and a Long as long, such as BUFFER_CHANGE and SEEK_POSITION.
        // Anything else becomes a boolean, true only for Boolean.TRUE.
        if (value instanceof Integer) {
            extras.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            extras.putLong(key, (Long) value);
        } else {
            extras.putBoolean(key, Boolean.TRUE.equals(value));
        }
        // setExtras replaces the session's whole bundle, so the previous key is dropped.
        session.setExtras(extras);
    }
}
