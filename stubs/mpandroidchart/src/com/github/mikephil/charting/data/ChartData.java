// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets of a chart. Min/max are computed on each call. */
public class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;

    public ChartData() {
        mDataSets = new ArrayList<>();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public void addDataSet(T d) {
        if (d != null) mDataSets.add(d);
    }

    public boolean removeDataSet(T d) { return mDataSets.remove(d); }

    public List<T> getDataSets() { return mDataSets; }

    public int getDataSetCount() { return getDataSets().size(); }

    public T getDataSetByIndex(int index) { return getDataSets().get(index); }

    /** The first data set with that label, or null. */
    public T getDataSetByLabel(String label, boolean ignorecase) {
        for (T set : getDataSets()) {
            if (ignorecase ? label.equalsIgnoreCase(set.getLabel()) : label.equals(set.getLabel()))
                return set;
        }
        return null;
    }

    /** Entries of all data sets together. */
    public int getEntryCount() {
        int count = 0;
        for (T set : getDataSets()) count += set.getEntryCount();
        return count;
    }

    public float getXMin() { return minMax(0); }

    public float getXMax() { return minMax(1); }

    public float getYMin() { return minMax(2); }

    public float getYMax() { return minMax(3); }

    /** Nothing is cached, so there is nothing to recompute. */
    public void notifyDataChanged() { }

    private float minMax(int which) {
        float result = Float.NaN;
        for (T set : getDataSets()) {
            float v = which == 0 ? set.getXMin() : which == 1 ? set.getXMax() : which == 2 ? set.getYMin() : set.getYMax();
            if (!Float.isNaN(v) && (Float.isNaN(result) || (which % 2 == 1 ? v > result : v < result)))
                result = v;
        }
        return result;
    }
}
