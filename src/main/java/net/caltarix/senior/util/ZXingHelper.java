package net.caltarix.senior.util;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes QR codes and EAN-13 / EAN-8 / Code 128 barcodes from NV21 camera frames. decode runs
 * on the caller's thread and hands the result (null when nothing was found) to the callback.
 */
public class ZXingHelper {

    public interface DataCallback {
        void onDataResult(Result result);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private DataCallback dataCallback;

    public ZXingHelper(Context context) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_128));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public void setDataCallback(DataCallback callback) {
        this.dataCallback = callback;
    }

    public void decode(byte[] nv21, int width, int height) {
        Result result = decodeLuminance(nv21, width, height);
        if (result == null) {
            // A barcode held upright in a landscape frame reads only after turning the frame.
            result = decodeLuminance(rotate(nv21, width, height), height, width);
        }
        if (dataCallback != null) {
            dataCallback.onDataResult(result);
        }
    }

    private Result decodeLuminance(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** Turns the luminance plane 90 degrees clockwise. */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        return rotated;
    }
}
