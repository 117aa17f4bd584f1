// Stand-in for the system's media session service under Robolectric (host, test scope), command side: a
// MediaController's transport controls are delivered to the callback of the in-process session of its token
// (see ShadowLocalMediaSession) instead of an empty system binder. Registered in robolectric.properties.
package stubhost;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaController.TransportControls.class)
public class ShadowLocalTransportControls {

    @RealObject
    private MediaController.TransportControls controls;

    private void send(ShadowLocalMediaSession.Command command) {
        MediaController controller = ReflectionHelpers.getField(controls, "this$0");
        ShadowLocalMediaSession session = ShadowLocalMediaSession.of(controller.getSessionToken());
        if (session != null) {
            session.command(command);
        }
    }

    @Implementation
    protected void prepare() {
        send(MediaSession.Callback::onPrepare);
    }

    @Implementation
    protected void play() {
        send(MediaSession.Callback::onPlay);
    }

    @Implementation
    protected void playFromMediaId(String mediaId, Bundle extras) {
        send(c -> c.onPlayFromMediaId(mediaId, extras != null ? extras : new Bundle()));
    }

    @Implementation
    protected void pause() {
        send(MediaSession.Callback::onPause);
    }

    @Implementation
    protected void stop() {
        send(MediaSession.Callback::onStop);
    }

    @Implementation
    protected void seekTo(long pos) {
        send(c -> c.onSeekTo(pos));
    }

    @Implementation
    protected void skipToNext() {
        send(MediaSession.Callback::onSkipToNext);
    }

    @Implementation
    protected void skipToPrevious() {
        send(MediaSession.Callback::onSkipToPrevious);
    }

    /** As the system's message does, a missing bundle arrives empty. */
    @Implementation
    protected void sendCustomAction(String action, Bundle args) {
        send(c -> c.onCustomAction(action, args != null ? args : new Bundle()));
    }
}
