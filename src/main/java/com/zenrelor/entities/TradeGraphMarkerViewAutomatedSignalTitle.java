/*
 * Marker showing an automated signal's title above its candle. It writes the highlight's title
 * into a text view and places itself with the same offset rule as the alert marker.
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

public class TradeGraphMarkerViewAutomatedSignalTitle extends TradeGraphMarkerView {
    private TextView tvTitle;

    public TradeGraphMarkerViewAutomatedSignalTitle(Context context, int layoutResource, CombinedChart chart) {
        super(context, layoutResource, chart);
        // If the layout lacks this id, tvTitle is null and refreshContent throws when setting the
        // text.
        tvTitle = (TextView) findViewById(R.id.tvAutomatedSignalTitle);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        TradeGraphHighlight h = (TradeGraphHighlight) highlight;

        float refCandlePrice = h.RefCandlePrice;

        // The marker's bottom sits 50 px above the reference price. Example: entry at pixel 320,
        // reference at 300, height 40 gives -110, so the top lands at 210 and the bottom at 250.
        // The height is read before the new title is set.
        yOffset = Double.valueOf(Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, refCandlePrice).y).floatValue() - Double.valueOf(Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, e.getY()).y).floatValue() - (getHeight() + 50.0f);

        String patternTooltip = h.Title;

        // set the entry-specific textview
        tvTitle.setText(patternTooltip);

        // The text is set before the library refresh, which measures and lays out the view with
        // the new title.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // Centres the marker on the point by shifting it left half its width. The vertical shift
        // is the yOffset computed in refreshContent.
        return new MPPointF(-(getWidth() / 2), yOffset);
    }
}
