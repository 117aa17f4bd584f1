/*
 * Vibrates for 200 ms on request, and does nothing when the vibrator service is missing or the
 * device has no vibrator.
 */
package net.caltarix.senior.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    private static final long DURATION_MS = 200L;
    private final Vibrator vibrator;

    public VibratorUtil(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** A short buzz. */
    public void vibrate() {
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(DURATION_MS);
        }
    }
}
