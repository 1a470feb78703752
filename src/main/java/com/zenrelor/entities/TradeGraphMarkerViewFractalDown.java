/*
 * Places a marker so that its top edge lands on the pixel row of the highlight's reference candle
 * price, centred horizontally on the highlighted point.
 */
package com.zenrelor.entities;

import android.content.Context;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class TradeGraphMarkerViewFractalDown extends TradeGraphMarkerView{

    public TradeGraphMarkerViewFractalDown(Context context, int layoutResource, CombinedChart combinedChart){
        super(context, layoutResource, combinedChart);

    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast throws ClassCastException unless the chart supplies a TradeGraphHighlight.
        TradeGraphHighlight tradeGraphHighlight = (TradeGraphHighlight) highlight;


        float value = tradeGraphHighlight.RefCandlePrice;
        double baseline = Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, value).y;
        double absoluteY = Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, e.getY()).y;
        // Screen y grows downward: a reference price at pixel 300 and an entry at pixel 250 give
        // 50, which moves the marker's top 50 px down onto the reference row.
        double height = baseline - absoluteY;
        yOffset = Double.valueOf(height).floatValue();

        super.refreshContent(e, highlight);
    }
    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        return new MPPointF(-(getWidth() / 2), yOffset);
    }
}
