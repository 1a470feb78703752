// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets of a chart. */
public class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;

    public ChartData() {
        mDataSets = new ArrayList<>();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public void addDataSet(T d) {
        if (d != null) mDataSets.add(d);
    }

    public List<T> getDataSets() { return mDataSets; }

    public int getDataSetCount() { return getDataSets().size(); }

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

    /** Lowest x of all entries (NaN without entries). */
    public float getXMin() {
        float result = Float.NaN;
        for (T set : getDataSets())
            if (Float.isNaN(result) || set.getXMin() < result) result = set.getXMin();
        return result;
    }

    /** Highest x of all entries (NaN without entries). */
    public float getXMax() {
        float result = Float.NaN;
        for (T set : getDataSets())
            if (Float.isNaN(result) || set.getXMax() > result) result = set.getXMax();
        return result;
    }
}
