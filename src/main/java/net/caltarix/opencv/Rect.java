package net.caltarix.opencv;

/**
 * The project's Rect, over OpenCV's Rect (x, y, width, height, empty and equals are OpenCV's);
 * clone keeps this type.
 */
public class Rect extends org.opencv.core.Rect {

    public Rect() {
        super();
    }

    public Rect(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    @Override
    public Rect clone() {
        return new Rect(x, y, width, height);
    }
}
