// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.utils;

/** The chart's size and the rectangle (inside the offsets) where the data is drawn, in pixels. */
public class ViewPortHandler {
    private float chartWidth, chartHeight;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;

    public void setChartDimens(float width, float height) {
        chartWidth = width;
        chartHeight = height;
    }

    public void setOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public float getChartWidth() { return chartWidth; }

    public float getChartHeight() { return chartHeight; }

    public float contentLeft() { return offsetLeft; }

    public float contentTop() { return offsetTop; }

    public float contentRight() { return chartWidth - offsetRight; }

    public float contentBottom() { return chartHeight - offsetBottom; }

    public float contentWidth() { return contentRight() - contentLeft(); }

    public float contentHeight() { return contentBottom() - contentTop(); }
}
