/*
 * Carries the line data set that TradeGraphPOCLineRenderer uses as the lower edge of a line's
 * fill, in place of a fixed fill level.
 */
package com.zenrelor.entities;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class TradeGraphPOCFillFormatter implements IFillFormatter {

    private ILineDataSet boundaryDataSet;

    public TradeGraphPOCFillFormatter() {
        this(null);
    }

    public TradeGraphPOCFillFormatter(ILineDataSet boundaryDataSet) {
        this.boundaryDataSet = boundaryDataSet;
    }

    public List<Entry> getFillLineBoundary() {
        // Returns null when built without a boundary; a boundary that is not a LineDataSet throws
        // ClassCastException.
        return boundaryDataSet != null ? ((LineDataSet) boundaryDataSet).getValues() : null;
    }

    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        // The fills drawn by TradeGraphPOCLineRenderer follow the boundary list instead of this
        // value.
        return 0;
    }


}
