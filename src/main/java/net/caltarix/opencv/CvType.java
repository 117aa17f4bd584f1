package net.caltarix.opencv;

/** The Mat types the project uses, with OpenCV's values. */
public final class CvType {
    public static final int CV_8UC1 = org.opencv.core.CvType.CV_8UC1;

    private CvType() {
    }
}
