/*
 * Lets the user take a camera photo or choose a gallery image, crops it to a square and hands the
 * cropped JPEG to a callback. showChooser opens a bottom sheet whose items start the camera
 * (request 1006, through PictureUtil) or the gallery picker (1005). The host activity must pass
 * its activity results to dispatchActivityResult. Camera and pick results both feed cropImage,
 * which starts the system crop (1007) writing to a new file. onCropResult then reports that file
 * and deletes the camera shot. All steps share one singleton's activity and path fields, and the
 * three path fields are what the Parcelable form writes and reads.
 */
package net.caltarix.senior.util.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.BottomSheetDialog;

/**
 * 描    述: 图片获取工具类
 */
public class PhotoChoiceUtil implements Parcelable {

    // 单例
    private static volatile PhotoChoiceUtil instance;

    private PhotoChoiceUtil() {
    }

    /**
     * Double-checked locking on the volatile field creates the instance once even when threads
     * race; objects built by the Parcel constructor do not go through this path.
     */
    public static PhotoChoiceUtil getInstance() {
        if (instance == null) {
            synchronized (PhotoChoiceUtil.class) {
                if (instance == null) {
                    instance = new PhotoChoiceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the three strings in exactly the order writeToParcel writes them; changing one order
     * without the other would swap the paths.
     */
    protected PhotoChoiceUtil(Parcel in) {
        photoPath = in.readString();
        cropPath = in.readString();
        cropFileName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoPath);
        dest.writeString(cropPath);
        dest.writeString(cropFileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoChoiceUtil> CREATOR = new Creator<PhotoChoiceUtil>() {
        @Override
        public PhotoChoiceUtil createFromParcel(Parcel in) {
            return new PhotoChoiceUtil(in);
        }

        @Override
        public PhotoChoiceUtil[] newArray(int size) {
            return new PhotoChoiceUtil[size];
        }
    };

    // 选择图片完成回调接口
    public interface PhotoChoiceResult {

        /**
         * uri is a file Uri of the cropped image and imageName is its bare file name, e.g.
         * "12345.jpg".
         */
        void onPhotoChosen(Uri uri, String imageName);

    }

    /**
     * Activity used to start the camera, the picker and the crop; showChooser and each result
     * handler replace it.
     */
    private BaseActivity activity;

    // 选择图片完成回调接口
    private PhotoChoiceResult resultListener;

    /**
     * Must be set before a crop completes, because onCropResult calls the listener directly.
     */
    public void setResultListener(PhotoChoiceResult listener) {
        this.resultListener = listener;
    }

    /**
     * Builds a three-row bottom sheet. Each action item dismisses the dialog after starting its
     * flow, and the grey cancel row is bound as the separate bottom item.
     */
    public void showChooser(final BaseActivity activity) {
        this.activity = activity;
        final BottomSheetDialog dialog = BottomSheetDialog.newInstance(activity);

        final BottomSheetDialog.MenuItem takeItem = new BottomSheetDialog.MenuItem<Object>() {
            @Override
            public void onSelected(Object item) {
                takePhoto();
                dialog.dismiss();
            }
        };
        takeItem.title = activity.getString(R.string.take_photo);
        takeItem.tag = null;
        dialog.addItem(takeItem);

        final BottomSheetDialog.MenuItem getItem = new BottomSheetDialog.MenuItem<Object>() {
            @Override
            public void onSelected(Object item) {
                pickImage();
                dialog.dismiss();
            }
        };
        getItem.title = activity.getString(R.string.select_image);
        getItem.tag = null;
        dialog.addItem(getItem);

        final BottomSheetDialog.MenuItem cancelItem = new BottomSheetDialog.MenuItem<Object>() {
            @Override
            public void onSelected(Object item) {
                dialog.dismiss();
            }
        };
        cancelItem.title = activity.getString(R.string.cancel);
        cancelItem.textColor = Color.parseColor("#A0ABB5");
        dialog.bindBottomItem(cancelItem);

        dialog.show(activity.getSupportFragmentManager(), "");
    }

    // 拍照文件路径
    private String photoPath;
    // 裁切文件路径
    private String cropPath;
    /**
     * Starts as the empty string; cropImage replaces it with the name of each new crop file.
     */
    private String cropFileName = "";

    private void takePhoto() {
        // Names the capture "YQJ_" plus the current milliseconds with a .png suffix, e.g.
        // YQJ_12345.png, in PictureUtil's photo directory.
        File f = new File(PictureUtil.getPhotoDir(), String.format("%s.png", "YQJ_" + System.currentTimeMillis()));
        // Stored before launching so onCameraResult can find the file the camera writes. It is
        // stored even when launchCamera only requests the camera permission and returns.
        photoPath = f.getAbsolutePath();
        PictureUtil.launchCamera(activity, f);
    }

    /**
     * 选择图片
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 1005 must match the pick case in dispatchActivityResult.
        activity.startActivityForResult(intent, 1005);
    }

    /**
     * 裁切图片完成
     */
    public void onCropResult(BaseActivity activity, int resultCode, Intent data) {
        // Re-binding the activity here means a later launch uses the activity that received this
        // result.
        this.activity = activity;
        // On cancel or failure no callback fires and the camera photo is left in place.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            File f = new File(cropPath);
            if (cropPath != null && f.exists()) {
                // Only an existing crop file is reported; a crop that wrote nothing produces no
                // callback.
                resultListener.onPhotoChosen(Uri.fromFile(f), cropFileName);
            }
            // Deletes whatever file photoPath names once the crop has succeeded, so the uncropped
            // camera capture does not stay in the photo directory.
            if (!TextUtils.isEmpty(photoPath)) {
                File fd = new File(photoPath);
                if (fd.exists()) {
                    fd.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择图片
     */
    public void onPickResult(BaseActivity activity, int resultCode, Intent data) {
        this.activity = activity;
        // Only RESULT_OK with non-null intent data continues; anything else returns without
        // cropping.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            String scheme = uri.getScheme();
            try {
                // A content Uri is resolved to its file path through the DATA column and then
                // mapped back to a media-store Uri by getImageUri. Uris with any other scheme go
                // to the crop unchanged.
                if (scheme.equalsIgnoreCase("content")) {
                    String[] projections = {MediaStore.Images.Media.DATA};
                    Cursor cursor = this.activity.getContentResolver().query(uri, projections, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    String filePath;
                    try {
                        // An empty cursor ends the flow without a crop; the finally block still
                        // closes the cursor on that return.
                        if (!cursor.moveToFirst()) {
                            return;
                        }
                        filePath = cursor.getString(cursor.getColumnIndex(projections[0]));
                    } finally {
                        cursor.close();
                    }
                    uri = PhotoChoiceUtil.getImageUri(activity, new File(filePath));
                }
                // 480 makes the crop output 480 by 480 pixels.
                cropImage(uri, 480);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera
     */
    public void onCameraResult(BaseActivity activity, int resultCode, Intent data) {
        // The activity is replaced here as well, so the crop started below runs from the activity
        // that received the camera result.
        this.activity = activity;
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Depends on photoPath set by takePhoto. That is why it is part of the parceled
                // state. The crop reads the photo through the app's FileProvider.
                Uri imageUri = FileProvider.getUriForFile(activity, "net.caltarix.senior.FileProvider", new File(photoPath));
                cropImage(imageUri, 480);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取媒体库Uri
     */
    public static Uri getImageUri(Context context, File imageFile) {
        // Looks the file up by its absolute path in the DATA column of the external images table.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] {filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // A file the media store does not know yet gets a new row, and the inserted row's Uri
            // is returned; a missing file gives null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Each call names a fresh crop file after the current milliseconds, e.g. 12345.jpg, and
     * records its path and name for onCropResult.
     */
    private void cropImage(Uri uri, int size) {
        long name = System.currentTimeMillis();
        cropFileName = String.format("%s.jpg", name);
        File f = new File(PictureUtil.getPhotoDir(), cropFileName);
        cropPath = f.getAbsolutePath();
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // These grants let the crop activity read a FileProvider input Uri and write its output.
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        // A 1:1 aspect with outputX and outputY both equal to size forces a square that is size
        // pixels on each side.
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", size);
        cropIntent.putExtra("outputY", size);
        // With return-data false, the crop writes the image to EXTRA_OUTPUT instead of returning a
        // bitmap in the intent, which is why onCropResult reads cropPath.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(cropIntent, 1007);
    }

    /**
     * Routes by the request codes used at launch: 1005 pick, 1006 camera (from
     * PictureUtil.launchCamera) and 1007 crop. Other codes are ignored, so the host can forward
     * every result.
     */
    public void dispatchActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1005:
                onPickResult(activity, resultCode, data);
                break;
            case 1006:
                onCameraResult(activity, resultCode, data);
                break;
            case 1007:
                onCropResult(activity, resultCode, data);
                break;
        }
    }

}
