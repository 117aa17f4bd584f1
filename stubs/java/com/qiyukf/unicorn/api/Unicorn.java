// Stand-in for the Qiyu customer-service SDK (not served by any registry): keeps the user and the last opened source; no chat UI.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {
    private static boolean initialized;
    private static YSFUserInfo userInfo;
    private static ConsultSource lastSource;

    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        initialized = context != null && appKey != null;
        return initialized;
    }

    public static boolean isServiceAvailable() {
        return initialized;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        lastSource = source;
    }

    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    /** Test view: the user info last set (null once cleared). */
    public static YSFUserInfo userInfo() {
        return userInfo;
    }

    /** Test view: the source of the last opened chat; taking it clears it. */
    public static ConsultSource takeLastSource() {
        ConsultSource source = lastSource;
        lastSource = null;
        return source;
    }
}
