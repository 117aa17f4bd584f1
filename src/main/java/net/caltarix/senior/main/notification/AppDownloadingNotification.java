/*
 * Shows one progress notification for the app update and keeps it current. A single instance is
 * shared through getInstance. show must run first, because it obtains the NotificationManager,
 * creates the channel on Android O and later, and builds the builder that resetProgress,
 * updateProgress and complete reuse. Every post uses the same id, so each update replaces the
 * shown notification instead of adding another.
 */
package net.caltarix.senior.main.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.activity.MainActivity;

/**
 * 应用版本更新通知
 */
public class AppDownloadingNotification {
    private final String tag = getClass().getSimpleName();
    private volatile static AppDownloadingNotification instance = null;

    private AppDownloadingNotification() {
    }

    /**
     * Double-checked locking; the volatile field makes other threads see a fully built instance.
     */
    public static AppDownloadingNotification getInstance() {
        if (instance == null) {
            synchronized (AppDownloadingNotification.class) {
                if (instance == null) {
                    instance = new AppDownloadingNotification();
                }
            }
        }

        return instance;
    }

    String channelId = "caltarix_senior_channel_01";
    String displayName = "示例应用";

    /**
     * One fixed id, so notify replaces and cancel removes the same notification.
     */
    private final int notificationId = 48;
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private NotificationCompat.Builder builder = null;

    public void show(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        }

        // Channels are required from Android O on; creating one again with the same id does not
        // add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), importance);
            notificationManager.createNotificationChannel(channel);
        }

        builder = new NotificationCompat.Builder(context, channelId); // Constructor
        builder.setContentTitle(context.getResources().getString(R.string.app_version_update)) // Set the title
                .setProgress(100, 0, false)
                .setAutoCancel(false)
                .setSmallIcon(R.mipmap.logo);

        Intent intent = new Intent(context, MainActivity.class);
        // Tapping opens MainActivity; FLAG_IMMUTABLE is needed for apps targeting Android 12 and
        // later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    public void cancel() {
        // Does nothing before show has set the manager.
        if (notificationManager != null)
            notificationManager.cancel(notificationId);
    }

    public void resetProgress() {
        builder.setProgress(100,0,false);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Both values are cast to int; with max 2000 and progress 500 the bar shows one quarter.
     */
    public void updateProgress(long max, long progress) {
        builder.setProgress((int)max, (int)progress, false);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Shows a full bar, then removes the notification right away.
     */
    public void complete() {
        builder.setProgress(100, 100, false);
        notificationManager.notify(notificationId, builder.build());

        cancel();
    }
}
