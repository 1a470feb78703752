// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.highlight;

/** A point (x value, y value) to show a marker at. */
public class Highlight {
    private final float x;
    private final float y;

    /** The data-set index is not needed by the stand-in: markers find their data set themselves. */
    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }
}
