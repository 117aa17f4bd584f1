package net.caltarix.senior.util;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sounds loaded from raw resources and played by key. The setters apply to sounds loaded
 * after them.
 */
public class SoundPoolUtil {
    private final HashMap<String, Integer> soundIds = new HashMap<>();
    private final int streamType;
    private int maxStreams;
    private int priority = 1;
    private SoundPool soundPool;

    public SoundPoolUtil(int maxStreams, int streamType) {
        this.maxStreams = maxStreams;
        this.streamType = streamType;
    }

    public SoundPoolUtil setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public SoundPoolUtil setMaxStreams(int maxStreams) {
        this.maxStreams = maxStreams;
        return this;
    }

    public SoundPoolUtil load(Context context, String key, int rawRes) {
        if (soundPool == null) {
            soundPool = new SoundPool(maxStreams, streamType, 0);
        }
        soundIds.put(key, soundPool.load(context, rawRes, priority));
        return this;
    }

    public SoundPoolUtil loadSound(Context context, String key, int rawRes) {
        return load(context, key, rawRes);
    }

    /** Plays the sound loaded under key, once or looping; an unknown key plays nothing. */
    public void play(String key, boolean loop) {
        Integer id = soundIds.get(key);
        if (soundPool != null && id != null) {
            soundPool.play(id, 1f, 1f, priority, loop ? -1 : 0, 1f);
        }
    }
}
