/*
 * Wraps a MediaSessionCompat token so it can be passed around as one message object.
 */
package net.caltarix.senior.mediaplayer.event;

import android.support.v4.media.session.MediaSessionCompat;

public class MediaSessionTokenMessage {

    public MediaSessionCompat.Token token;

    public MediaSessionTokenMessage(MediaSessionCompat.Token token) {
        this.token = token;
    }

}
