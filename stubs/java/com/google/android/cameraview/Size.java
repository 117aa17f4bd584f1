// Stand-in for Google's cameraview sample (a camera device): the preview size it reports.
package com.google.android.cameraview;

/** A preview size in sensor orientation (landscape: width >= height on a phone). */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
