// Stand-in for the system's media session service under Robolectric (host, test scope), controller side: a
// MediaController reads the state, metadata, queue and extras of the in-process session of its token, and is told
// of their changes (see ShadowLocalMediaSession). Registered in robolectric.properties' shadows key.
package stubhost;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(MediaController.class)
public class ShadowLocalMediaController extends ShadowMediaController {
    static final List<ShadowLocalMediaController> controllers = new CopyOnWriteArrayList<>();

    private MediaSession.Token token;

    @Implementation
    @Override
    protected void __constructor__(Context context, MediaSession.Token token) {
        super.__constructor__(context, token);
        this.token = token;
        controllers.add(this);
    }

    ShadowLocalMediaSession session() {
        return ShadowLocalMediaSession.of(token);
    }

    @Implementation
    @Override
    protected PlaybackState getPlaybackState() {
        ShadowLocalMediaSession s = session();
        return s != null ? s.state : super.getPlaybackState();
    }

    @Implementation
    @Override
    protected MediaMetadata getMetadata() {
        ShadowLocalMediaSession s = session();
        return s != null ? s.metadata : super.getMetadata();
    }

    @Implementation
    @Override
    protected Bundle getExtras() {
        ShadowLocalMediaSession s = session();
        return s != null ? s.extras : super.getExtras();
    }

    @Implementation
    protected List<MediaSession.QueueItem> getQueue() {
        ShadowLocalMediaSession s = session();
        return s != null ? s.queue : null;
    }

    @Resetter
    public static void reset() {
        controllers.clear();
    }
}
