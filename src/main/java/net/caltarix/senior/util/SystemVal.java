package net.caltarix.senior.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

/**
 * Values about the running app and device.
 */
public class SystemVal {
    /** Set at start-up by AppSenior from the package info. */
    public static String versionName;

    /**
     * A JSON object (app, platform, version, os version, device), sent as the User-Agent headers
     * and handed to H5 pages.
     */
    public static String getUserAgent(Context context) {
        JsonObject ua = new JsonObject();
        ua.addProperty("app", "yqj-senior");
        ua.addProperty("platform", "android");
        ua.addProperty("version", versionName == null ? "" : versionName);
        ua.addProperty("os_version", String.valueOf(Build.VERSION.RELEASE));
        ua.addProperty("device", ascii(Build.BRAND + " " + Build.MODEL));
        return ua.toString();
    }

    public static String getDeviceInfo(Context context) {
        return Build.BRAND + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + "; " + getNetworkType(context);
    }

    /** "WIFI", "MOBILE", another network type name, or "NONE". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : String.valueOf(tm.getNetworkOperatorName());
    }

    /** Header values must be printable ASCII. */
    private static String ascii(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "");
    }
}
