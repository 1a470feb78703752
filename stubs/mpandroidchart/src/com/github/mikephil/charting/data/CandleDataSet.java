// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

/** Colours and sizes of plain candles: a body from open to close and a shadow line from low to high. */
public class CandleDataSet extends DataSet<CandleEntry> implements ICandleDataSet {
    private int increasingColor = Color.GREEN;
    private int decreasingColor = Color.RED;
    private int neutralColor = Color.GRAY;
    private int shadowColor = Color.GRAY;
    private boolean shadowColorSameAsCandle = false;
    private float shadowWidth = 1f;
    private float barSpace = 0.1f;
    private Paint.Style increasingPaintStyle = Paint.Style.FILL;
    private Paint.Style decreasingPaintStyle = Paint.Style.FILL;

    public CandleDataSet(List<CandleEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setIncreasingColor(int color) { increasingColor = color; }

    @Override
    public int getIncreasingColor() { return increasingColor; }

    public void setDecreasingColor(int color) { decreasingColor = color; }

    @Override
    public int getDecreasingColor() { return decreasingColor; }

    public void setNeutralColor(int color) { neutralColor = color; }

    @Override
    public int getNeutralColor() { return neutralColor; }

    public void setShadowColor(int color) { shadowColor = color; }

    @Override
    public int getShadowColor() { return shadowColor; }

    public void setShadowColorSameAsCandle(boolean same) { shadowColorSameAsCandle = same; }

    @Override
    public boolean getShadowColorSameAsCandle() { return shadowColorSameAsCandle; }

    /** Width in dp. */
    public void setShadowWidth(float width) { shadowWidth = width; }

    @Override
    public float getShadowWidth() { return shadowWidth; }

    /** Space left free on each side of a candle, as a fraction of one x step (0 to 0.45). */
    public void setBarSpace(float space) { barSpace = Math.max(0f, Math.min(space, 0.45f)); }

    @Override
    public float getBarSpace() { return barSpace; }

    public void setIncreasingPaintStyle(Paint.Style style) { increasingPaintStyle = style; }

    @Override
    public Paint.Style getIncreasingPaintStyle() { return increasingPaintStyle; }

    public void setDecreasingPaintStyle(Paint.Style style) { decreasingPaintStyle = style; }

    @Override
    public Paint.Style getDecreasingPaintStyle() { return decreasingPaintStyle; }
}
