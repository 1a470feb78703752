/*
 * Places a marker so that its bottom edge sits on the pixel row of the highlight's reference
 * candle price, centred horizontally on the highlighted point.
 */
package com.zenrelor.entities;

import android.content.Context;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class TradeGraphMarkerViewFractalUp extends TradeGraphMarkerView{

    public TradeGraphMarkerViewFractalUp(Context context, int layoutResource, CombinedChart combinedChart){
        super(context, layoutResource, combinedChart);

    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast throws ClassCastException for any highlight that is not a TradeGraphHighlight.
        TradeGraphHighlight tradeGraphHighlight = (TradeGraphHighlight) highlight;


        float value = tradeGraphHighlight.RefCandlePrice;
        double baseline = Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, value).y;
        double absoluteY = Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, e.getY()).y;
        double height = baseline - absoluteY;
        // Subtracting the view height lifts the marker by its own height: a reference at pixel
        // 300, an entry at 250 and a 40 px tall view give 10, so the marker spans 260 to 300.
        yOffset = Double.valueOf(height).floatValue() - getHeight();
        super.refreshContent(e, highlight);
    }
    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // The negative half width centres the marker horizontally on the point.
        return new MPPointF(-(getWidth() / 2), yOffset );

    }

}
