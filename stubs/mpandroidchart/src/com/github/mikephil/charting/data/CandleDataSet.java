// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

/** Colours of plain candles: a body from open to close and a shadow line from low to high (grey unless the candle's colour). */
public class CandleDataSet extends DataSet<CandleEntry> implements ICandleDataSet {
    private int increasingColor = Color.GREEN;
    private int decreasingColor = Color.RED;
    private int neutralColor = Color.GRAY;
    private boolean shadowColorSameAsCandle = false;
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

    public void setShadowColorSameAsCandle(boolean same) { shadowColorSameAsCandle = same; }

    @Override
    public boolean getShadowColorSameAsCandle() { return shadowColorSameAsCandle; }

    public void setIncreasingPaintStyle(Paint.Style style) { increasingPaintStyle = style; }

    @Override
    public Paint.Style getIncreasingPaintStyle() { return increasingPaintStyle; }

    public void setDecreasingPaintStyle(Paint.Style style) { decreasingPaintStyle = style; }

    @Override
    public Paint.Style getDecreasingPaintStyle() { return decreasingPaintStyle; }
}
