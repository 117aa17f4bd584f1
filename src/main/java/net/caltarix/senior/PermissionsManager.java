/*
 * Static wrappers over the support library: checkPermission asks ContextCompat whether a
 * permission is granted, and both request methods end in ActivityCompat.requestPermissions.
 */
package net.caltarix.senior;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and requests; results arrive in the activity's
 * onRequestPermissionsResult.
 */
public class PermissionsManager {

    public static boolean checkPermission(Context context, String permission) {
        // True only for PERMISSION_GRANTED; a denied permission gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests one permission under request code 0, so a result handler keying on the code sees it
     * like any other code-0 request.
     */
    public static void requestPermission(Activity activity, String permission) {
        requestPermissionsWithCode(activity, new String[]{permission}, 0);
    }

    public static void requestPermissionsWithCode(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
