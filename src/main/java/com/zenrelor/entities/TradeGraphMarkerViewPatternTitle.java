/*
 * Shows a pattern title label above a chart point, with its bottom edge 50 px above the reference
 * candle price row and a border chosen by position type.
 */
package com.zenrelor.entities;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.zenrelor.R;

public class TradeGraphMarkerViewPatternTitle extends TradeGraphMarkerView{
    private TextView tvTitle;
    public TradeGraphMarkerViewPatternTitle(Context context, int layoutResource, CombinedChart combinedChart){
        super(context, layoutResource, combinedChart);

        tvTitle = (TextView) findViewById(R.id.tvPatternTitle);

    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast throws ClassCastException for any highlight that is not a TradeGraphHighlight.
        TradeGraphHighlight tradeGraphHighlight = (TradeGraphHighlight) highlight;


        float value = tradeGraphHighlight.RefCandlePrice;
        double baseline = Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, value).y;
        double absoluteY = Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, e.getY()).y;
        double height = baseline - absoluteY;
        // getHeight() is read before the new title is set, so the offset uses the size laid out
        // for the previous content.
        yOffset = Double.valueOf(height).floatValue() - (getHeight() + 50);



        tvTitle.setText(tradeGraphHighlight.Title);
        // Any value other than "BUY" gets the sell border, and a null PositionType throws
        // NullPointerException.
        tvTitle.setBackgroundResource(tradeGraphHighlight.PositionType.equals("BUY") ? R.drawable.trade_graph_pattern_title_border_buy : R.drawable.trade_graph_pattern_title_border_sell);
        super.refreshContent(e, highlight);
    }
    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        return new MPPointF(-(getWidth() / 2), yOffset);
    }
}
