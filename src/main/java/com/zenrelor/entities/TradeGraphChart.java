/*
 * Extends a combined chart to paint up to two crosshairs, and a line joining their intersections,
 * on top of the normal chart. It also draws a custom marker view for each highlighted point.
 * Coordinates and flags are public fields set from outside. On every frame onDraw reads them,
 * copies each requested Show* state into its *Shown partner, and calls the matching listener only
 * when that state changes. drawMarkers replaces the library's marker drawing: it builds a new view
 * for each highlight, chosen by the highlight's type.
 */
package com.zenrelor.entities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.zenrelor.R;

public class TradeGraphChart extends CombinedChart {
    // region Listeners
    public interface OnTradeGraphChartCrossLinesVisibilityChangedListener {
        /**
         * Called from onDraw with the new primary crosshair visibility, once per change rather
         * than once per frame.
         */
        void onTradeGraphChartCrossLinesVisibilityChanged(boolean show);
    }

    /**
     * Null until set. onDraw checks each of the three listeners for null before calling it.
     */
    private OnTradeGraphChartCrossLinesVisibilityChangedListener onTradeGraphChartCrossLinesVisibilityChangedListener;

    public void setOnTradeGraphChartCrossLinesVisibilityChangedListener(OnTradeGraphChartCrossLinesVisibilityChangedListener onTradeGraphChartCrossLinesVisibilityChangedListener) {
        this.onTradeGraphChartCrossLinesVisibilityChangedListener = onTradeGraphChartCrossLinesVisibilityChangedListener;
    }

    public interface OnTradeGraphChartCrossLinesSecondaryVisibilityChangedListener {
        /**
         * Called from onDraw with the new secondary crosshair visibility, once per change.
         */
        void onTradeGraphChartCrossLinesSecondaryVisibilityChanged(boolean show);
    }

    private OnTradeGraphChartCrossLinesSecondaryVisibilityChangedListener onTradeGraphChartCrossLinesSecondaryVisibilityChangedListener;

    public void setOnTradeGraphChartCrossLinesSecondaryVisibilityChangedListener(OnTradeGraphChartCrossLinesSecondaryVisibilityChangedListener onTradeGraphChartCrossLinesSecondaryVisibilityChangedListener) {
        this.onTradeGraphChartCrossLinesSecondaryVisibilityChangedListener = onTradeGraphChartCrossLinesSecondaryVisibilityChangedListener;
    }

    public interface OnTradeGraphChartCrossLinesPipVisibilityChangedListener {
        /**
         * Called when the connection line appears or disappears. It passes no argument, so a
         * listener must read ConnectionLinesShown to learn which.
         */
        void onTradeGraphChartCrossLinesPipVisibilityChanged();
    }

    private OnTradeGraphChartCrossLinesPipVisibilityChangedListener onTradeGraphChartCrossLinesPipVisibilityChangedListener;

    public void setOnTradeGraphChartCrossLinesPipVisibilityChangedListener(OnTradeGraphChartCrossLinesPipVisibilityChangedListener onTradeGraphChartCrossLinesPipVisibilityChangedListener) {
        this.onTradeGraphChartCrossLinesPipVisibilityChangedListener = onTradeGraphChartCrossLinesPipVisibilityChangedListener;
    }
    // endregion

    public boolean DraggingInProgress;
    /**
     * The dragging and click flags are only initialised in this class. onDraw and drawMarkers
     * never read them.
     */
    public boolean DraggingSecondaryInProgress;
    public boolean SecondaryClickExecuted;

    /**
     * Each Show* flag is the requested state, and each *Shown flag is the state last reported to
     * listeners. Setting Show* and then invalidating the view is what fires the listener.
     */
    public boolean ShowCrossLines;
    public boolean CrossLinesShown;
    public boolean ShowCrossLinesSecondary;
    public boolean CrossLinesShownSecondary;
    public boolean ShowConnectionLines;
    public boolean ConnectionLinesShown;
    /**
     * Compared in drawMarkers against AlertTitle and Macro highlights to mark one marker as
     * selected. When it is not null it is cast, so it must be a TradeGraphHighlight.
     */
    public Highlight SelectedHighlight;

    /**
     * These are screen-pixel positions, passed straight to drawLine against the view width and
     * height. NaN means not placed and suppresses that line.
     */
    public Float VerticalLineX;
    public Float HorizontalLineY;
    public Float VerticalLineXSecondary;
    public Float HorizontalLineYSecondary;

    /**
     * HorizontalLineYEnabled gates both horizontal lines and the connection line.
     * ConnectionLineEnabled gates only the connection line.
     */
    public boolean HorizontalLineYEnabled;
    public boolean ConnectionLineEnabled;
    public boolean MoveCrossLinesEnabled; // States if it is allowed to move the cross lines or not

    /**
     * All three constructors set the same defaults. A change to one must be repeated in the other
     * two.
     */
    public TradeGraphChart(Context context) {
        super(context);

        DraggingInProgress = false;
        DraggingSecondaryInProgress = false;
        SecondaryClickExecuted = false;

        ShowCrossLines = false;
        CrossLinesShown = false;

        ShowCrossLinesSecondary = false;
        CrossLinesShownSecondary = false;

        ShowConnectionLines = false;
        ConnectionLinesShown = false;

        SelectedHighlight = null;

        VerticalLineX = Float.NaN;
        HorizontalLineY = Float.NaN;
        VerticalLineXSecondary = Float.NaN;
        HorizontalLineYSecondary = Float.NaN;

        HorizontalLineYEnabled = false;
        ConnectionLineEnabled = false;
        MoveCrossLinesEnabled = true;
    }

    /**
     * Same defaults as the context-only constructor. This is the form Android uses when inflating
     * the view from layout XML.
     */
    public TradeGraphChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        DraggingInProgress = false;
        DraggingSecondaryInProgress = false;
        SecondaryClickExecuted = false;

        ShowCrossLines = false;
        CrossLinesShown = false;

        ShowCrossLinesSecondary = false;
        CrossLinesShownSecondary = false;

        ShowConnectionLines = false;
        ConnectionLinesShown = false;

        SelectedHighlight = null;

        VerticalLineX = Float.NaN;
        HorizontalLineY = Float.NaN;
        VerticalLineXSecondary = Float.NaN;
        HorizontalLineYSecondary = Float.NaN;

        HorizontalLineYEnabled = false;
        ConnectionLineEnabled = false;
        MoveCrossLinesEnabled = true;
    }

    /**
     * Same defaults again, for inflation with a default style attribute.
     */
    public TradeGraphChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DraggingInProgress = false;
        DraggingSecondaryInProgress = false;
        SecondaryClickExecuted = false;

        ShowCrossLines = false;
        CrossLinesShown = false;

        ShowCrossLinesSecondary = false;
        CrossLinesShownSecondary = false;

        ShowConnectionLines = false;
        ConnectionLinesShown = false;

        SelectedHighlight = null;

        VerticalLineX = Float.NaN;
        HorizontalLineY = Float.NaN;
        VerticalLineXSecondary = Float.NaN;
        HorizontalLineYSecondary = Float.NaN;

        HorizontalLineYEnabled = false;
        ConnectionLineEnabled = false;
        MoveCrossLinesEnabled = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The chart is drawn first so the crosshairs and connection line land on top of it.
        super.onDraw(canvas);

        // A new white Paint is allocated on every frame, with default stroke settings.
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));

        // Draw cross-lines if necessary
        if (ShowCrossLines) {
            // The vertical line spans the full view height at VerticalLineX.
            if (!Float.isNaN(VerticalLineX)) {
                canvas.drawLine(VerticalLineX, 0, VerticalLineX, getHeight(), paint);
            }
        }

        if (ShowCrossLines) {
            if (!Float.isNaN(HorizontalLineY)) {
                // The horizontal line needs three things: crosshairs shown, a placed Y, and
                // HorizontalLineYEnabled. If the last is off, only the vertical line appears.
                if (HorizontalLineYEnabled) {
                    canvas.drawLine(0, HorizontalLineY, getWidth(), HorizontalLineY, paint);
                }
            }
        }

        // Notification comes after drawing and only on change. For example, when ShowCrossLines
        // turns true while CrossLinesShown is false, the listener fires once with true. Later
        // frames stay silent until ShowCrossLines flips again. Hiding also fires, even though
        // nothing was drawn.
        if (ShowCrossLines != CrossLinesShown) {
            CrossLinesShown = ShowCrossLines;

            if (onTradeGraphChartCrossLinesVisibilityChangedListener != null) {
                onTradeGraphChartCrossLinesVisibilityChangedListener.onTradeGraphChartCrossLinesVisibilityChanged(ShowCrossLines);
            }
        }

        // Draw cross-lines (secondary) if necessary
        if (ShowCrossLinesSecondary) {
            // The secondary crosshair repeats the primary logic with its own coordinates and
            // flags. It shares HorizontalLineYEnabled with the primary one.
            if (!Float.isNaN(VerticalLineXSecondary)) {
                canvas.drawLine(VerticalLineXSecondary, 0, VerticalLineXSecondary, getHeight(), paint);
            }
        }

        if (ShowCrossLinesSecondary) {
            if (!Float.isNaN(HorizontalLineYSecondary)) {
                if (HorizontalLineYEnabled) {
                    canvas.drawLine(0, HorizontalLineYSecondary, getWidth(), HorizontalLineYSecondary, paint);
                }
            }
        }

        // The secondary listener follows the same change-only rule as the primary one.
        if (ShowCrossLinesSecondary != CrossLinesShownSecondary) {
            CrossLinesShownSecondary = ShowCrossLinesSecondary;

            if (onTradeGraphChartCrossLinesSecondaryVisibilityChangedListener != null) {
                onTradeGraphChartCrossLinesSecondaryVisibilityChangedListener.onTradeGraphChartCrossLinesSecondaryVisibilityChanged(ShowCrossLinesSecondary);
            }
        }

        // Draw link line
        if (CrossLinesShown && CrossLinesShownSecondary && HorizontalLineYEnabled && ConnectionLineEnabled) {
            // The *Shown flags were updated just above in this same frame, so the line follows the
            // current Show* requests. It runs from the primary intersection to the secondary one.
            ShowConnectionLines = true;
            canvas.drawLine(VerticalLineX, HorizontalLineY, VerticalLineXSecondary, HorizontalLineYSecondary, paint);
        } else {
            // ShowConnectionLines is recomputed on every frame, so any value assigned from outside
            // is overwritten here.
            ShowConnectionLines = false;
        }

        // The pip listener fires once when the connection line appears and once when it
        // disappears.
        if (ShowConnectionLines != ConnectionLinesShown) {
            ConnectionLinesShown = ShowConnectionLines;

            if (onTradeGraphChartCrossLinesPipVisibilityChangedListener != null) {
                onTradeGraphChartCrossLinesPipVisibilityChangedListener.onTradeGraphChartCrossLinesPipVisibilityChanged();
            }
        }
    }

    private class MacroIndex {
        public float X;
        public int Count;

        public MacroIndex(float x) {
            X = x;
            Count = 0;
        }
    }

    @Override
    protected void drawMarkers(Canvas canvas) {
        // if there are no markers
        if (!valuesToHighlight())
            return;

        // Every highlight is drawn, not just one. The cast requires that every highlight be a
        // TradeGraphHighlight.
        for (Highlight highlight : mIndicesToHighlight) {
            CombinedData combinedData = getData();

            TradeGraphHighlight graphHighlight = (TradeGraphHighlight) highlight;

            // The entry is found by the highlight's data set label, with case ignored, and its x
            // and y. A highlight with no matching entry is skipped.
            Entry e = combinedData.getDataSetByLabel(graphHighlight.DataSetLabel, true).getEntryForXValue(highlight.getX(), highlight.getY());

            if (e == null) { continue; }

            // pos is the highlight's pixel point from the library and anchors whichever marker is
            // drawn.
            float[] pos = getMarkerPosition(highlight);

            // A new marker view is inflated for each highlight on each frame. The type picks the
            // view class and layout. The ifs test different constants, so at most one marker is
            // drawn per highlight.
            if (graphHighlight.HighlightType.equals(TradeGraphHighlight.Type.Open)) {
                TradeGraphMarkerViewOpen tradeGraphMarkerViewOpen = new TradeGraphMarkerViewOpen(getContext(), R.layout.trade_graph_open_marker, this);
                tradeGraphMarkerViewOpen.refreshContent(e, highlight);
                tradeGraphMarkerViewOpen.draw(canvas, pos[0], pos[1]);
            }

            if (graphHighlight.HighlightType.equals(TradeGraphHighlight.Type.FractalUp)) {
                TradeGraphMarkerViewFractalUp tradeGraphMarkerViewFractalUp = new TradeGraphMarkerViewFractalUp(getContext(), R.layout.trade_graph_fractal_up_marker, this);
                tradeGraphMarkerViewFractalUp.refreshContent(e, highlight);
                tradeGraphMarkerViewFractalUp.draw(canvas, pos[0], pos[1]);
            }

            if (graphHighlight.HighlightType.equals(TradeGraphHighlight.Type.FractalDown)) {
                TradeGraphMarkerViewFractalDown tradeGraphMarkerViewFractalDown = new TradeGraphMarkerViewFractalDown(getContext(), R.layout.trade_graph_fractal_down_marker, this);
                tradeGraphMarkerViewFractalDown.refreshContent(e, highlight);
                tradeGraphMarkerViewFractalDown.draw(canvas, pos[0], pos[1]);
            }

            if (graphHighlight.HighlightType.equals(TradeGraphHighlight.Type.PatternTitle)) {
                TradeGraphMarkerViewPatternTitle tradeGraphMarkerViewPatternTitle = new TradeGraphMarkerViewPatternTitle(getContext(), R.layout.trade_graph_pattern_title_marker, this);
                tradeGraphMarkerViewPatternTitle.refreshContent(e, highlight);
                tradeGraphMarkerViewPatternTitle.draw(canvas, pos[0], pos[1]);
            }

            if (graphHighlight.HighlightType.equals(TradeGraphHighlight.Type.AutomatedSignalTitle)) {
                TradeGraphMarkerViewAutomatedSignalTitle tradeGraphMarkerViewAutomatedSignalTitle = new TradeGraphMarkerViewAutomatedSignalTitle(getContext(), R.layout.trade_graph_automated_signal_title_marker, this);
                tradeGraphMarkerViewAutomatedSignalTitle.refreshContent(e, highlight);
                tradeGraphMarkerViewAutomatedSignalTitle.draw(canvas, pos[0], pos[1]);
            }

            if (graphHighlight.HighlightType.equals(TradeGraphHighlight.Type.AlertTitle)) {
                TradeGraphMarkerViewAlertTitle tradeGraphMarkerViewAlertTitle = new TradeGraphMarkerViewAlertTitle(getContext(), R.layout.trade_graph_alert_title_marker, this);
                // The alert is selected when SelectedHighlight has the same x and is also an
                // AlertTitle. IsSelected must be set before refreshContent, which reads it to
                // apply the border.
                tradeGraphMarkerViewAlertTitle.IsSelected = SelectedHighlight != null && SelectedHighlight.getX() == graphHighlight.getX() && ((TradeGraphHighlight) SelectedHighlight).HighlightType == TradeGraphHighlight.Type.AlertTitle;
                tradeGraphMarkerViewAlertTitle.refreshContent(e, highlight);
                tradeGraphMarkerViewAlertTitle.draw(canvas, pos[0], pos[1]);
            }

            if (graphHighlight.HighlightType.equals(TradeGraphHighlight.Type.Macro)) {
                TradeGraphMarkerViewMacro tradeGraphMarkerViewMacro = new TradeGraphMarkerViewMacro(getContext(), R.layout.trade_graph_macro_marker, this, graphHighlight.MacroEventGroups, graphHighlight.MacroTimeUTC);
                // Macro selection also requires the same IsAfterLastCandle value. This keeps apart
                // two macro highlights at the same x, one before and one after the last candle.
                tradeGraphMarkerViewMacro.IsSelected = SelectedHighlight != null && SelectedHighlight.getX() == graphHighlight.getX() && ((TradeGraphHighlight) SelectedHighlight).IsAfterLastCandle == graphHighlight.IsAfterLastCandle && ((TradeGraphHighlight) SelectedHighlight).HighlightType == TradeGraphHighlight.Type.Macro;

                tradeGraphMarkerViewMacro.refreshContent(e, highlight);

                // This is the pixel width of one candle: the left-axis pixel x at index entryCount
                // minus the pixel x at entryCount - 1. For example, 800 minus 790 gives 10.
                double widthCandle = getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(getCandleData().getEntryCount(), pos[1]).x - getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(getCandleData().getEntryCount() - 1, pos[1]).x;

                // Macros after the last candle are pushed right by ten candle widths, which is 100
                // px in that example. Every macro marker is lifted by its container height so it
                // sits above the point.
                tradeGraphMarkerViewMacro.draw(canvas, pos[0] + (graphHighlight.IsAfterLastCandle ? ((float) widthCandle) * 10.0f : 0.0f), pos[1] - tradeGraphMarkerViewMacro.ContainerLayout.getHeight());
            }
        }
    }
}
