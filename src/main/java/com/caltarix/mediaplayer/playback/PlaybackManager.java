package com.caltarix.mediaplayer.playback;

import com.caltarix.mediaplayer.model.AudioInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the play list from the player screen to MediaService: the screen fills audioList, then
 * sends the MEDIA_SOURCE custom action, on which the service rebuilds its queue from it.
 */
public class PlaybackManager {
    public static final List<AudioInfo> audioList = new ArrayList<>();
}
