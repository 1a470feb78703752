// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A line; the stand-in draws no fill and no circles, so the fill getters give fixed values. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** Width in dp. */
    public void setLineWidth(float width) { lineWidth = width; }

    @Override
    public float getLineWidth() { return lineWidth; }

    /** Points are not drawn as circles by the stand-in. */
    public void setDrawCircles(boolean enabled) { }

    @Override
    public int getFillColor() { return getColor(); }

    @Override
    public int getFillAlpha() { return 85; }

    @Override
    public Drawable getFillDrawable() { return null; }

    @Override
    public IFillFormatter getFillFormatter() { return null; }
}
