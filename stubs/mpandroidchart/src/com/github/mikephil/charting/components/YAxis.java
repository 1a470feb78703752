// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** The axis a data set is plotted against; each spans the values of its own data sets. */
    public enum AxisDependency { LEFT, RIGHT }
}
