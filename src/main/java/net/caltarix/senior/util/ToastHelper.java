/*
 * Shows a short toast and posts it to the main thread when called from any other thread. A null
 * context or empty text shows nothing, and the two other methods forward to show.
 */
package net.caltarix.senior.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts that may be requested from any thread; they are shown on the main thread.
 */
public class ToastHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast, which may run later from the posted runnable,
        // from holding on to an activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Comparing loopers decides whether the toast can be created and shown right away or must
        // be handed to mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToastTip(Context context, String text) {
        show(context, text);
    }
}
