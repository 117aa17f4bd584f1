/*
 * Builds a scan overlay from a CameraLine and a ScanLineView, both filling the container, with the
 * scan line using the cam_scan_light bitmap. attach clears the container before adding them, so
 * earlier overlays are removed. decode takes no action on the frames it receives, so this mode
 * only shows its overlay.
 */
package net.caltarix.senior.main.scan;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.CameraLine;
import net.caltarix.senior.main.ui.view.ScanLineView;

public class SubjectiveRecogntion implements IRecognition {
    @Override
    public void attach(Context context, ViewGroup flScanBox) {
        flScanBox.removeAllViews();

        ScanLineView scanLineView = new ScanLineView(context);
        scanLineView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        scanLineView.setScanLineBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.cam_scan_light));

        CameraLine cameraLine = new CameraLine(context);
        cameraLine.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // CameraLine is added first, so the scan line view is drawn above it in child order.
        flScanBox.addView(cameraLine);
        flScanBox.addView(scanLineView);
    }

    @Override
    public void decode(byte[] data, int width, int height) {

    }
}
