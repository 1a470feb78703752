// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.ArrayList;
import java.util.List;

/** Candle data and line data of one chart; the data-set queries span both (candle sets first). */
public class CombinedData extends BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<? extends Entry>> {
    private LineData lineData;
    private CandleData candleData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) { lineData = data; }

    public void setData(CandleData data) { candleData = data; }

    public LineData getLineData() { return lineData; }

    public CandleData getCandleData() { return candleData; }

    @Override
    public List<IBarLineScatterCandleBubbleDataSet<? extends Entry>> getDataSets() {
        List<IBarLineScatterCandleBubbleDataSet<? extends Entry>> sets = new ArrayList<>();
        if (candleData != null) sets.addAll(candleData.getDataSets());
        if (lineData != null) sets.addAll(lineData.getDataSets());
        return sets;
    }
}
