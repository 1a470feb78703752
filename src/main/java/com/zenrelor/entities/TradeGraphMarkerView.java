/*
 * Base class for the chart's marker views. It keeps the chart for pixel conversions, the context,
 * and a yOffset that subclasses compute for placement. On each refresh it records itself on the
 * highlight before running the library refresh.
 */
package com.zenrelor.entities;

import android.content.Context;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class TradeGraphMarkerView extends MarkerView {
    protected CombinedChart Chart;
    public float yOffset;
    public Context GraphContext;

    public TradeGraphMarkerView(Context context, int layoutResource, CombinedChart chart) {
        super(context, layoutResource);
        Chart = chart;
        GraphContext = context;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast means refreshContent accepts only TradeGraphHighlight instances.
        TradeGraphHighlight h = (TradeGraphHighlight) highlight;
        // This back-reference is written before the library refresh, so the highlight points at
        // this view even if that refresh fails.
        h.Marker = this;
        super.refreshContent(e, highlight);
    }
}
