// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.List;

/** A labelled list of entries ordered by x. */
public abstract class DataSet<T extends Entry> implements IBarLineScatterCandleBubbleDataSet<T> {
    protected List<T> mEntries;
    private final String label;
    private int color = 0xFF8CEAFF;
    private boolean visible = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> entries, String label) {
        mEntries = entries;
        this.label = label;
    }

    public List<T> getValues() { return mEntries; }

    @Override
    public int getEntryCount() { return mEntries.size(); }

    @Override
    public T getEntryForIndex(int index) { return mEntries.get(index); }

    /** The entry with the x closest to xValue; among entries with that x, the one with the y closest to closestToY; null if empty. */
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
    public float getXMin() { return mEntries.isEmpty() ? Float.NaN : mEntries.get(0).getX(); }

    @Override
    public float getXMax() { return mEntries.isEmpty() ? Float.NaN : mEntries.get(mEntries.size() - 1).getX(); }
}
