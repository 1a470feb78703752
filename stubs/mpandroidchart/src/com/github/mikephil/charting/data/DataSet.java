// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries ordered by x. Min/max are computed on each call and skip NaN. */
public abstract class DataSet<T extends Entry> implements IBarLineScatterCandleBubbleDataSet<T> {
    protected List<T> mEntries;
    private String label;
    private int color = 0xFF8CEAFF;
    private boolean visible = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    public List<T> getValues() { return mEntries; }

    public void setValues(List<T> values) { mEntries = values != null ? values : new ArrayList<>(); }

    public void addEntry(T e) { mEntries.add(e); }

    public boolean removeEntry(T e) { return mEntries.remove(e); }

    public void clear() { mEntries.clear(); }

    @Override
    public int getEntryCount() { return mEntries.size(); }

    @Override
    public T getEntryForIndex(int index) { return mEntries.get(index); }

    public int getEntryIndex(T e) { return mEntries.indexOf(e); }

    /** The entry with the x closest to xValue; among entries with that x, the one with the y closest to closestToY. */
    @Override
    public T getEntryForXValue(float xValue, float closestToY) {
        T best = null;
        for (T e : mEntries) {
            if (best == null) { best = e; continue; }
            float dx = Math.abs(e.getX() - xValue), bestDx = Math.abs(best.getX() - xValue);
            if (dx < bestDx || (dx == bestDx && Math.abs(e.getY() - closestToY) < Math.abs(best.getY() - closestToY)))
                best = e;
        }
        return best;
    }

    @Override
    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public void setColor(int color) { this.color = color; }

    @Override
    public int getColor() { return color; }

    public void setVisible(boolean visible) { this.visible = visible; }

    @Override
    public boolean isVisible() { return visible; }

    /** Values are not drawn by the stand-in. */
    public void setDrawValues(boolean enabled) { }

    /** Highlights are whatever the app passes to highlightValues; nothing to switch here. */
    public void setHighlightEnabled(boolean enabled) { }

    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }

    @Override
    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }

    @Override
    public float getXMin() { return minMax(false, true); }

    @Override
    public float getXMax() { return minMax(true, true); }

    @Override
    public float getYMin() { return minMax(false, false); }

    @Override
    public float getYMax() { return minMax(true, false); }

    private float minMax(boolean max, boolean x) {
        float result = Float.NaN;
        for (T e : mEntries) {
            float v = x ? e.getX() : (e instanceof CandleEntry ? (max ? ((CandleEntry) e).getHigh() : ((CandleEntry) e).getLow()) : e.getY());
            if (!Float.isNaN(v) && (Float.isNaN(result) || (max ? v > result : v < result)))
                result = v;
        }
        return result;
    }
}
