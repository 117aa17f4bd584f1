package net.caltarix.opencv;

/** The project's Point, over OpenCV's Point (double x, y). */
public class Point extends org.opencv.core.Point {

    public Point() {
        super();
    }

    public Point(double x, double y) {
        super(x, y);
    }
}
