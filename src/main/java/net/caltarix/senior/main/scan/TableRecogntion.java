/*
 * Shows a full-size ScanLineView with the cam_scan_light bitmap as the only overlay. decode takes
 * no action on the frames it receives.
 */
package net.caltarix.senior.main.scan;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.ScanLineView;

public class TableRecogntion implements IRecognition {
    @Override
    public void attach(Context context, ViewGroup flScanBox) {
        ScanLineView scanLineView = new ScanLineView(context);

        scanLineView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        scanLineView.setScanLineBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.cam_scan_light));

        // The container is cleared first so this view replaces any earlier overlay.
        flScanBox.removeAllViews();
        flScanBox.addView(scanLineView);
    }

    @Override
    public void decode(byte[] data, int width, int height) {

    }
}
