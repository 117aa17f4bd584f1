/*
 * Opens a system chooser for any openable file under request code 1001. When the host activity
 * forwards its onActivityResult here, it resolves the returned Uri to a path with FileUtil and
 * passes it to the listener. The listener must be set before the result arrives; with none set, a
 * found path is dropped.
 */
package net.caltarix.senior.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

public class FileChooseHelper {

    private OptListener listener;

    public void setOptListener(OptListener Listener) {
        listener = Listener;
    }

    public void openChooser(Activity activity) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);


        try {
            activity.startActivityForResult(
                Intent.createChooser(intent, "选择文件"), 1001
            );
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "没有文件管理器", Toast.LENGTH_SHORT).show();
        }

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 1001:
                // Only the presence of a data Uri decides; resultCode is not consulted, and other
                // request codes are ignored.
                if (data != null && data.getData() != null) {

                    String filePath = FileUtil.getPath(activity, data.getData());
                    if (!TextUtils.isEmpty(filePath)) {

                        if (listener != null) {
                            listener.onPathSelected(filePath);
                        }
                    } else {
                        Toast.makeText(activity, "地址为空", Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            default:
                break;
        }
    }

    public interface OptListener {
        void onPathSelected(String path);
    }
}
