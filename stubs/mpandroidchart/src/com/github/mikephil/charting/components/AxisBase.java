// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.components;

/** The stand-in draws no axis line, grid or labels, so these setters change nothing. */
public abstract class AxisBase extends ComponentBase {
    public void setDrawAxisLine(boolean enabled) { }

    public void setDrawGridLines(boolean enabled) { }

    public void setDrawLabels(boolean enabled) { }
}
