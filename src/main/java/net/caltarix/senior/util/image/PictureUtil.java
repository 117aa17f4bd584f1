/*
 * Chooses the directory for app photos and starts the system camera writing to a given file, with
 * the result returned under request 1006.
 */
package net.caltarix.senior.util.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import net.caltarix.senior.PermissionsManager;
import net.caltarix.senior.system.SystemConst;
import net.caltarix.senior.util.telephone.TelephoneUtil;

/**
 * <pre>
 *     图片目录与拍照工具
 * </pre>
 */
public class PictureUtil {

    /**
     * Returns imageDir if it exists or mkdir creates it. Otherwise it returns cameraDir, trying to
     * create it first, and returns that path whether or not the creation works. mkdir creates only
     * the last path segment.
     */
    public static final String getPhotoDir() {
        File imageDir = new File(SystemConst.imageDir);
        if (!imageDir.isDirectory() && !imageDir.mkdir()) {
            File cameraDir = new File(SystemConst.cameraDir);
            if (!cameraDir.isDirectory()) {
                cameraDir.mkdir();
            }
            return SystemConst.cameraDir;
        }
        return SystemConst.imageDir;
    }

    public static final void launchCamera(Activity context, File f) {
        if (context == null) { return; }

        // Without camera permission this call only requests it and returns, so the camera is not
        // started on this call.
        if (!PermissionsManager.checkPermission(context, Manifest.permission.CAMERA)) {
            PermissionsManager.requestPermission(context, Manifest.permission.CAMERA);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri outputUri;
        // Above SDK 20 the camera receives a FileProvider content Uri; older versions get a plain
        // file Uri.
        if (TelephoneUtil.getSdkVersion() > 20) {
            outputUri = FileProvider.getUriForFile(context, "net.caltarix.senior.FileProvider", f);
        } else {
            outputUri = Uri.fromFile(f);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        context.startActivityForResult(intent, 1006);
    }

}
