/*
 * Scan mode contract: attach installs overlay views, decode receives raw frame bytes with their
 * width and height.
 */
package net.caltarix.senior.main.scan;

import android.content.Context;
import android.view.ViewGroup;

public interface IRecognition {
    public void attach(Context context, ViewGroup flScanBox);
    public void decode(byte[] data, int width, int height);
}
