// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;

/** Maps values to pixels for one axis: the visible x window and the y range onto the content rectangle. */
public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float scaleX = 1f, scaleY = 1f, transX, transY;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** Called by the chart before drawing; empty ranges count as 1. */
    public void prepareMatrix(float xMin, float xRange, float yMin, float yRange) {
        scaleX = viewPortHandler.contentWidth() / (xRange > 0 ? xRange : 1f);
        scaleY = viewPortHandler.contentHeight() / (yRange > 0 ? yRange : 1f);
        transX = viewPortHandler.contentLeft() - xMin * scaleX;
        transY = viewPortHandler.contentBottom() + yMin * scaleY;
    }

    public MPPointD getPixelForValues(float x, float y) {
        return new MPPointD(x * scaleX + transX, transY - y * scaleY);
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        return new MPPointD((x - transX) / scaleX, (transY - y) / scaleY);
    }

    /** Values in place, as x,y pairs. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = pts[i] * scaleX + transX;
            pts[i + 1] = transY - pts[i + 1] * scaleY;
        }
    }

    public void pathValueToPixel(Path path) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, -scaleY);
        matrix.postTranslate(transX, transY);
        path.transform(matrix);
    }
}
