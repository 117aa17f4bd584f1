/*
 * Launches the system package installer on an apk, shared as a content uri from the app's
 * FileProvider.
 */
package net.caltarix.senior.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApplicationUtil {
    private static final String FILE_PROVIDER_AUTHORITY = "net.caltarix.senior.FileProvider";

    /** Opens the system installer for apk through the app's FileProvider. */
    public static void installApk(Activity activity, File apk) {
        Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Read permission lets the installer open the content uri, and NEW_TASK starts it in its
        // own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
