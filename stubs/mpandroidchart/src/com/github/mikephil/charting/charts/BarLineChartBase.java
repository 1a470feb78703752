// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;

/**
 * Chart with an x axis and two y axes. It shows a window of the x range (all of it until zoomed or
 * limited by setVisibleXRangeMaximum); each y axis spans its data sets' values (in the window only
 * with auto-scale) plus 10% above and below, unless the axis has a custom minimum/maximum.
 * Dragging pans the window, pinching zooms it.
 */
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> extends Chart<T> implements BarLineScatterCandleBubbleDataProvider {
    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Transformer leftTransformer = new Transformer(mViewPortHandler);
    private final Transformer rightTransformer = new Transformer(mViewPortHandler);
    private float lowX = Float.NaN;
    private float visibleRange = Float.NaN;
    private float maxVisibleRange = Float.MAX_VALUE;
    private float minVisibleRange = 0f;
    private float lowestVisibleX, highestVisibleX;
    private boolean autoScaleMinMax = false;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private float lastTouchX;
    private ScaleGestureDetector scaleDetector;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? leftTransformer : rightTransformer;
    }

    public MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
        return getTransformer(axis).getValuesByTouchPoint(x, y);
    }

    @Override
    public float getLowestVisibleX() { return lowestVisibleX; }

    @Override
    public float getHighestVisibleX() { return highestVisibleX; }

    public float getVisibleXRange() { return highestVisibleX - lowestVisibleX; }

    public void setVisibleXRangeMaximum(float maxXRange) {
        maxVisibleRange = maxXRange;
        prepare();
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        minVisibleRange = minXRange;
        prepare();
    }

    /** Puts xValue at the left edge (as far as the data reaches) and redraws. */
    public void moveViewToX(float xValue) {
        lowX = xValue;
        prepare();
        invalidate();
    }

    /** Zooms x by scaleX around the pixel (x, y) and redraws; scaleY is not used (set the y axis range instead). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float fraction = (x - mViewPortHandler.contentLeft()) / mViewPortHandler.contentWidth();
        float xValue = lowestVisibleX + fraction * getVisibleXRange();
        visibleRange = getVisibleXRange() / scaleX;
        prepare();
        lowX = xValue - fraction * getVisibleXRange();
        prepare();
        invalidate();
    }

    /** Shows the whole x range again (within the visible maximum) and redraws. */
    public void fitScreen() {
        visibleRange = Float.NaN;
        lowX = Float.NaN;
        prepare();
        invalidate();
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) { autoScaleMinMax = enabled; }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    /** Space in pixels between the view's edges and the area where the data is drawn. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mViewPortHandler.setOffsets(left, top, right, bottom);
        prepare();
    }

    @Override
    public void notifyDataSetChanged() { prepare(); }

    /** The pixel of the highlight's x and y on the left axis. */
    protected float[] getMarkerPosition(Highlight high) {
        MPPointD p = leftTransformer.getPixelForValues(high.getX(), high.getY());
        return new float[]{(float) p.x, (float) p.y};
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        prepare();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        prepare();
        if (mRenderer != null) mRenderer.drawData(canvas);
        if (valuesToHighlight()) drawMarkers(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return false;
        if (scaleEnabled) {
            if (scaleDetector == null) scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoom(detector.getScaleFactor(), 1f, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            scaleDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && dragEnabled && event.getPointerCount() == 1) {
            lowX = lowestVisibleX - (event.getX() - lastTouchX) / mViewPortHandler.contentWidth() * getVisibleXRange();
            prepare();
            invalidate();
        }
        // after a finger goes up, follow the one that stays
        lastTouchX = action == MotionEvent.ACTION_POINTER_UP ? event.getX(event.getActionIndex() == 0 ? 1 : 0) : event.getX();
        return true;
    }

    /** Lays the data out: the visible x window, the y range of each axis and the transformers. */
    private void prepare() {
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        float pad = 0f;
        float dataXMin = Float.NaN, dataXMax = Float.NaN;
        if (mData != null) {
            for (IDataSet<? extends Entry> set : mData.getDataSets())
                if (set instanceof ICandleDataSet) pad = 0.5f;
            dataXMin = mData.getXMin() - pad;
            dataXMax = mData.getXMax() + pad;
        }
        float xMin = mXAxis.isAxisMinCustom() ? mXAxis.mAxisMinimum : Float.isNaN(dataXMin) ? 0f : dataXMin;
        float xMax = mXAxis.isAxisMaxCustom() ? mXAxis.mAxisMaximum : Float.isNaN(dataXMax) ? xMin + 1f : dataXMax;
        mXAxis.mAxisMinimum = xMin;
        mXAxis.mAxisMaximum = xMax;

        float full = xMax - xMin > 0 ? xMax - xMin : 1f;
        float range = Float.isNaN(visibleRange) ? full : visibleRange;
        range = Math.min(Math.max(range, minVisibleRange), Math.min(maxVisibleRange, full));
        if (Float.isNaN(lowX)) lowX = xMin;
        lowX = Math.max(xMin, Math.min(lowX, xMax - range));
        lowestVisibleX = lowX;
        highestVisibleX = lowX + range;

        float[] left = yRange(YAxis.AxisDependency.LEFT), right = yRange(YAxis.AxisDependency.RIGHT);
        if (Float.isNaN(left[0])) left = right;
        if (Float.isNaN(right[0])) right = left;
        prepareAxis(mAxisLeft, leftTransformer, left);
        prepareAxis(mAxisRight, rightTransformer, right);
    }

    private void prepareAxis(YAxis axis, Transformer transformer, float[] values) {
        float min = Float.isNaN(values[0]) ? 0f : values[0];
        float max = Float.isNaN(values[1]) ? 1f : values[1];
        if (max - min <= 0f) { min -= 1f; max += 1f; }
        float space = (max - min) * 0.1f;
        if (!axis.isAxisMinCustom()) axis.mAxisMinimum = min - space;
        if (!axis.isAxisMaxCustom()) axis.mAxisMaximum = max + space;
        transformer.prepareMatrix(lowestVisibleX, highestVisibleX - lowestVisibleX, axis.mAxisMinimum, axis.mAxisMaximum - axis.mAxisMinimum);
    }

    /** Lowest and highest y (low/high of candles) of the visible data sets on that axis; in the window only with auto-scale. */
    private float[] yRange(YAxis.AxisDependency axis) {
        float[] r = {Float.NaN, Float.NaN};
        if (mData == null) return r;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (!set.isVisible() || set.getAxisDependency() != axis) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (autoScaleMinMax && (e.getX() < lowestVisibleX || e.getX() > highestVisibleX)) continue;
                float low = e instanceof CandleEntry ? ((CandleEntry) e).getLow() : e.getY();
                float high = e instanceof CandleEntry ? ((CandleEntry) e).getHigh() : e.getY();
                if (!Float.isNaN(low) && (Float.isNaN(r[0]) || low < r[0])) r[0] = low;
                if (!Float.isNaN(high) && (Float.isNaN(r[1]) || high > r[1])) r[1] = high;
            }
        }
        return r;
    }
}
