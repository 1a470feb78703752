// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the candles of a combined chart, then its lines on top. */
public class CombinedChartRenderer extends DataRenderer {
    private final CandleStickChartRenderer candleRenderer;
    private final LineChartRenderer lineRenderer;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        candleRenderer = new CandleStickChartRenderer(chart, animator, viewPortHandler);
        lineRenderer = new LineChartRenderer(chart, animator, viewPortHandler);
    }

    @Override
    public void drawData(Canvas c) {
        candleRenderer.drawData(c);
        lineRenderer.drawData(c);
    }
}
