package net.caltarix.opencv;

import java.util.List;

/** Mat to list conversions for the project's own types. */
public class Converters {

    /** Appends one Point per element of an N x 1 CV_32FC2 Mat. */
    public static void Mat_to_vector_Point2f(Mat m, List<Point> pts) {
        if (m == null || pts == null || m.total() == 0) return;
        float[] buff = new float[(int) m.total() * 2];
        m.get(0, 0, buff);
        for (int i = 0; i < m.total(); i++) {
            pts.add(new Point(buff[2 * i], buff[2 * i + 1]));
        }
    }
}
