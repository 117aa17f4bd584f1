// Stand-in for Qiyu's notification settings.
package com.qiyukf.unicorn.api;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public int notificationSmallIconId;
    public String contentTitle;
    public Class<? extends Activity> notificationEntrance;
}
