/*
 * Extends the chart library's highlight with what the custom markers need: the data set label to
 * look up, the marker type, a title, and a reference candle price used for vertical placement. For
 * macro markers it also carries the event groups, the time, and whether the marker lies after the
 * last candle.
 */
package com.zenrelor.entities;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TradeGraphHighlight extends Highlight {
    public enum Type {
        Open, FractalUp, FractalDown, PatternTitle, AlertTitle, AutomatedSignalTitle, Macro
    }

    /**
     * Set by TradeGraphMarkerView.refreshContent to the view that last rendered this highlight.
     */
    public TradeGraphMarkerView Marker;
    public String DataSetLabel;
    public String PositionType;
    public String Title;
    public float RefCandlePrice;
    public Type HighlightType;

    public List<MacroEventGroup> MacroEventGroups;
    public boolean IsAfterLastCandle;
    public Date MacroTimeUTC;

    /**
     * The macro fields are not constructor arguments. The group list starts empty,
     * IsAfterLastCandle starts false, and MacroTimeUTC stays null until assigned.
     */
    public TradeGraphHighlight(float x, float y, int dataSetIndex, String positionType, float refCandlePrice, String dataSetLabel, Type highlightType, String title) {
        super(x, y, dataSetIndex);

        MacroEventGroups = new ArrayList<>();
        IsAfterLastCandle = false;

        HighlightType = highlightType;
        DataSetLabel = dataSetLabel;
        PositionType = positionType;
        RefCandlePrice = refCandlePrice;
        Title = title;
    }
}
