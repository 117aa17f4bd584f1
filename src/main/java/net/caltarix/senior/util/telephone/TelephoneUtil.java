package net.caltarix.senior.util.telephone;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import net.caltarix.senior.PermissionsManager;

/**
 * Phone, clipboard, browser and device information helpers.
 */
public class TelephoneUtil {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** Opens the dialer with number filled in; needs no permission. */
    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A tel: link of a page: opens the dialer with number. */
    public static void callPhone(String number, Activity activity) {
        dial(activity, number);
    }

    /**
     * Calls number. With requestPermission set and CALL_PHONE not granted, the permission is
     * requested with requestCode instead, and the caller calls again once it is granted.
     */
    public static void call(Activity activity, String number, boolean requestPermission, int requestCode) {
        if (requestPermission && !PermissionsManager.checkPermission(activity, Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    /** As call, but the permission result goes to fragment.onRequestPermissionsResult. */
    public static void requestCall(Fragment fragment, String number, boolean requestPermission, int requestCode) {
        if (requestPermission && !PermissionsManager.checkPermission(fragment.getContext(), Manifest.permission.CALL_PHONE)) {
            fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, requestCode);
            return;
        }
        fragment.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /** The app's version name, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemName() {
        return "Android";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Opens url in a browser. */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens a link of a text: tel: links in the dialer, others in a browser. */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if ("tel".equalsIgnoreCase(uri.getScheme())) {
            dial(context, uri.getSchemeSpecificPart());
        } else {
            openBrowser(context, url);
        }
    }
}
