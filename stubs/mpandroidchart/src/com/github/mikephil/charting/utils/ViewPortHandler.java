// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.utils;

/** The area where the data is drawn: the whole chart, in pixels. */
public class ViewPortHandler {
    private float chartWidth, chartHeight;

    public void setChartDimens(float width, float height) {
        chartWidth = width;
        chartHeight = height;
    }

    public float contentLeft() { return 0f; }

    public float contentTop() { return 0f; }

    public float contentRight() { return chartWidth; }

    public float contentBottom() { return chartHeight; }

    public float contentWidth() { return chartWidth; }

    public float contentHeight() { return chartHeight; }
}
