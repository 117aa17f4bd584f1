// Stand-in for the system's media session service under Robolectric (host, test scope): Robolectric sends a
// framework MediaSession's updates and a MediaController's commands to an empty system binder, so the two never
// meet. This joins them in one process, asynchronously on the main looper as the service would: the session's
// state, metadata, queue and extras reach each controller of its token and that controller's callbacks (see
// ShadowLocalMediaController), and transport controls reach the session's callback (ShadowLocalTransportControls).
// Registered in src/test/resources/robolectric.properties' shadows key.
package stubhost;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(MediaSession.class)
public class ShadowLocalMediaSession extends ShadowMediaSession {
    static final List<ShadowLocalMediaSession> sessions = new CopyOnWriteArrayList<>();

    @RealObject
    private MediaSession session;
    private MediaSession.Callback callback;
    private Handler callbackHandler;
    PlaybackState state;
    MediaMetadata metadata;
    List<MediaSession.QueueItem> queue;
    Bundle extras;

    @Implementation
    @Override
    protected void __constructor__(Context context, String tag) {
        super.__constructor__(context, tag);
        sessions.add(this);
    }

    /** The session of a controller's token: the one whose token is equal, else the latest one. */
    static ShadowLocalMediaSession of(MediaSession.Token token) {
        ShadowLocalMediaSession found = null;
        for (ShadowLocalMediaSession s : sessions) {
            if (token != null && token.equals(s.session.getSessionToken())) {
                return s;
            }
            found = s;
        }
        return found;
    }

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        this.callback = callback;
        this.callbackHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /** Runs a command on the session's callback, as the system would deliver it. */
    void command(final Command command) {
        if (callback == null) {
            return;
        }
        final MediaSession.Callback target = callback;
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                command.run(target);
            }
        });
    }

    interface Command {
        void run(MediaSession.Callback callback);
    }

    @Implementation
    protected void setPlaybackState(final PlaybackState state) {
        this.state = state;
        notifyControllers(new Update() {
            @Override
            public void run(MediaController.Callback c) {
                c.onPlaybackStateChanged(state);
            }
        });
    }

    @Implementation
    protected void setMetadata(final MediaMetadata metadata) {
        this.metadata = metadata;
        notifyControllers(new Update() {
            @Override
            public void run(MediaController.Callback c) {
                c.onMetadataChanged(metadata);
            }
        });
    }

    @Implementation
    protected void setQueue(final List<MediaSession.QueueItem> queue) {
        this.queue = queue;
        notifyControllers(new Update() {
            @Override
            public void run(MediaController.Callback c) {
                c.onQueueChanged(queue);
            }
        });
    }

    @Implementation
    protected void setExtras(final Bundle extras) {
        this.extras = extras;
        notifyControllers(new Update() {
            @Override
            public void run(MediaController.Callback c) {
                c.onExtrasChanged(extras);
            }
        });
    }

    @Implementation
    protected void release() {
        sessions.remove(this);
        notifyControllers(new Update() {
            @Override
            public void run(MediaController.Callback c) {
                c.onSessionDestroyed();
            }
        });
    }

    interface Update {
        void run(MediaController.Callback callback);
    }

    private void notifyControllers(final Update update) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ShadowLocalMediaController controller : ShadowLocalMediaController.controllers) {
                    if (controller.session() == ShadowLocalMediaSession.this) {
                        for (MediaController.Callback c : controller.getCallbacks()) {
                            update.run(c);
                        }
                    }
                }
            }
        });
    }

    @Resetter
    public static void reset() {
        ShadowMediaSession.reset();
        sessions.clear();
    }
}
