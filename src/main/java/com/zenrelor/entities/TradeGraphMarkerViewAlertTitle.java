/*
 * Marker for an alert title. It is centred horizontally and placed above its reference candle
 * price, and it gets a bordered background when selected.
 */
package com.zenrelor.entities;

import android.content.Context;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.zenrelor.R;

public class TradeGraphMarkerViewAlertTitle extends TradeGraphMarkerView {
    public String AlertTooltip;
    public boolean IsSelected;

    public LinearLayout ContainerLayout;

    public TradeGraphMarkerViewAlertTitle(Context context, int layoutResource, CombinedChart chart) {
        super(context, layoutResource, chart);
        IsSelected = false;

        // If the inflated layout lacks this id, ContainerLayout is null and selecting the marker
        // would throw.
        ContainerLayout = findViewById(R.id.tradeGraphAlertLinearLayout);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        TradeGraphHighlight h = (TradeGraphHighlight) highlight;

        float refCandlePrice = h.RefCandlePrice;

        // yOffset puts the marker's bottom 50 px above the reference price. Example: reference at
        // pixel 300, entry at pixel 320, height 40. Then 300 - 320 - 90 = -110, so drawing at 320
        // puts the top at 210 and the bottom at 250.
        yOffset = Double.valueOf(Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, refCandlePrice).y).floatValue() - Double.valueOf(Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, e.getY()).y).floatValue() - (getHeight() + 50.0f);

        AlertTooltip = h.Title;

        // Only the selected case sets a background. A new view is built on every draw, so an
        // unselected marker keeps the layout's default.
        if (IsSelected) {
            ContainerLayout.setBackgroundResource(R.drawable.trade_graph_alert_container_border);
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // Shifts left by half the width, using integer division, to centre on the point. The
        // vertical shift is the yOffset computed in refreshContent.
        return new MPPointF(-(getWidth() / 2), yOffset);
    }
}
