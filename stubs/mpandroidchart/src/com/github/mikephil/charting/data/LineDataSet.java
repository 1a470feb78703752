// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    /** CUBIC_BEZIER draws smooth joins between the points and fills through drawCubicFill. */
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private Mode mode = Mode.LINEAR;
    private float lineWidth = 1f;
    private boolean drawFilled = false;
    private Integer fillColor;
    private int fillAlpha = 85;
    private Drawable fillDrawable;
    private IFillFormatter fillFormatter;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setMode(Mode mode) { this.mode = mode; }

    @Override
    public Mode getMode() { return mode; }

    /** Width in dp. */
    public void setLineWidth(float width) { lineWidth = width; }

    @Override
    public float getLineWidth() { return lineWidth; }

    /** Points are not drawn as circles by the stand-in. */
    public void setDrawCircles(boolean enabled) { }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }

    @Override
    public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setFillColor(int color) { fillColor = color; }

    /** The line colour until a fill colour is set. */
    @Override
    public int getFillColor() { return fillColor != null ? fillColor : getColor(); }

    public void setFillAlpha(int alpha) { fillAlpha = alpha; }

    @Override
    public int getFillAlpha() { return fillAlpha; }

    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }

    @Override
    public Drawable getFillDrawable() { return fillDrawable; }

    public void setFillFormatter(IFillFormatter formatter) { fillFormatter = formatter; }

    @Override
    public IFillFormatter getFillFormatter() { return fillFormatter; }
}
