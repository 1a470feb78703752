// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws each candle as a plain bar from open to close (0.8 of an x step wide), with a 1 dp line from low to high behind it. */
public class CandleStickChartRenderer extends BarLineScatterCandleBubbleRenderer {
    protected CandleDataProvider mChart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CandleStickChartRenderer(CandleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        CandleData candleData = mChart.getCandleData();
        if (candleData == null) return;

        for (ICandleDataSet set : candleData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() < 1) continue;

            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mXBounds.set(mChart, set);
            float phaseY = mAnimator.getPhaseY();
            float[] pts = new float[8];

            for (int i = mXBounds.min; i <= mXBounds.min + mXBounds.range; i++) {
                CandleEntry e = set.getEntryForIndex(i);
                float open = e.getOpen(), close = e.getClose();
                int color = close > open ? set.getIncreasingColor() : close < open ? set.getDecreasingColor() : set.getNeutralColor();

                // shadow (low-high), then body (open-close), as x,y value pairs
                pts[0] = e.getX(); pts[1] = e.getHigh() * phaseY;
                pts[2] = e.getX(); pts[3] = e.getLow() * phaseY;
                pts[4] = e.getX() - 0.4f; pts[5] = open * phaseY;
                pts[6] = e.getX() + 0.4f; pts[7] = close * phaseY;
                trans.pointValuesToPixel(pts);

                paint.setStyle(Paint.Style.STROKE);
                // A fixed 1 dp shadow in this stub, where MPAndroidChart takes the width from the
                // data set's shadow width.
                paint.setStrokeWidth(dpToPx(1f));
                // Grey whenever the shadow does not match the candle, where MPAndroidChart uses
                // the data set's own shadow colour.
                paint.setColor(set.getShadowColorSameAsCandle() ? color : Color.GRAY);
                c.drawLine(pts[0], pts[1], pts[2], pts[3], paint);

                paint.setColor(color);
                paint.setStyle(close > open ? set.getIncreasingPaintStyle() : close < open ? set.getDecreasingPaintStyle() : Paint.Style.STROKE);
                c.drawRect(pts[4], Math.min(pts[5], pts[7]), pts[6], Math.max(pts[5], pts[7]), paint);
            }
        }
    }
}
