// Stand-in for Google's cameraview sample, forked with onPreviewTaken (a camera device): once started
// it delivers NV21 preview frames made from the image file named by the Java system property
// senior.camera.image, and nothing when that property is not set; flash and auto-focus calls are
// only remembered.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The image is taken as what the user sees upright on a portrait screen. Like a phone's back
 * camera, the frames are landscape sensor frames: the image turned 90 degrees counter-clockwise,
 * so turning a frame 90 degrees clockwise shows it upright again. Frames arrive on the main thread
 * every FRAME_INTERVAL_MS until stop().
 */
public class CameraView extends FrameLayout {
    public static final String IMAGE_PROPERTY = "senior.camera.image";
    public static final long FRAME_INTERVAL_MS = 100;

    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Size previewSize = new Size(0, 0);
    private byte[] frame;
    private boolean started;
    private int flash;
    private boolean autoFocus;

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            for (Callback callback : new ArrayList<>(callbacks)) {
                // each receiver gets its own copy, as a real preview buffer is refilled
                callback.onPreviewTaken(CameraView.this, frame.clone());
            }
            if (started) handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addCallback(Callback callback) {
        if (callback != null) callbacks.add(callback);
    }

    /** Opens the camera: without an image file nothing opens and no frame comes. */
    public void start() {
        if (started) return;
        String path = System.getProperty(IMAGE_PROPERTY);
        if (TextUtils.isEmpty(path)) return;
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null || image.getWidth() < 2 || image.getHeight() < 2) return;
        frame = toSensorFrame(image);
        started = true;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraOpened(this);
        }
        handler.postDelayed(frameRunnable, FRAME_INTERVAL_MS);
    }

    public void stop() {
        if (!started) return;
        started = false;
        handler.removeCallbacks(frameRunnable);
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraClosed(this);
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getFlash() {
        return flash;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    /**
     * NV21 (BT.601, video range) of the image turned 90 degrees counter-clockwise; both sides are
     * cut to even lengths.
     */
    private byte[] toSensorFrame(Bitmap image) {
        int w = image.getWidth() & ~1;
        int h = image.getHeight() & ~1;
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        // sensor frame: width = image height, height = image width
        int fw = h;
        int fh = w;
        previewSize = new Size(fw, fh);
        byte[] nv21 = new byte[fw * fh * 3 / 2];
        for (int y = 0; y < fh; y++) {
            for (int x = 0; x < fw; x++) {
                int c = pixels[x * w + (w - 1 - y)];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                nv21[y * fw + x] = (byte) clamp(16 + ((66 * r + 129 * g + 25 * b + 128) >> 8));
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int uv = fw * fh + (y / 2) * fw + x;
                    nv21[uv] = (byte) clamp(128 + ((112 * r - 94 * g - 18 * b + 128) >> 8));
                    nv21[uv + 1] = (byte) clamp(128 + ((-38 * r - 74 * g + 112 * b + 128) >> 8));
                }
            }
        }
        return nv21;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        /** A landscape NV21 preview frame of getPreviewSize(). */
        public void onPreviewTaken(CameraView cameraView, byte[] data) {
        }
    }
}
