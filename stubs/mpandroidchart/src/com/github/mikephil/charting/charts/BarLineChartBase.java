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
 * Chart with an x axis and two y axes. It shows a window of the x range (all of it, or at most the
 * visible maximum; candle charts get half a step of room at each end); each y axis spans the values
 * of its data sets (in the window only with auto-scale) plus 10% above and below. Dragging pans
 * the window, pinching zooms it.
 */
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> extends Chart<T> implements BarLineScatterCandleBubbleDataProvider {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Transformer leftTransformer = new Transformer(mViewPortHandler);
    private final Transformer rightTransformer = new Transformer(mViewPortHandler);
    private float lowX = Float.NaN;
    private float visibleRange = Float.NaN;
    private float maxVisibleRange = Float.MAX_VALUE;
    private float lowestVisibleX, highestVisibleX;
    private boolean autoScaleMinMax = false;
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

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? leftTransformer : rightTransformer;
    }

    /** The x and y values at a pixel of the chart. */
    public MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
        return getTransformer(axis).getValuesByTouchPoint(x, y);
    }

    @Override
    public float getLowestVisibleX() { return lowestVisibleX; }

    @Override
    public float getHighestVisibleX() { return highestVisibleX; }

    public void setVisibleXRangeMaximum(float maxXRange) {
        maxVisibleRange = maxXRange;
        prepare();
    }

    /** Puts xValue at the left edge (as far as the data reaches) and redraws. */
    public void moveViewToX(float xValue) {
        lowX = xValue;
        prepare();
        invalidate();
    }

    /** Shows the whole x range again from its start (within the visible maximum) and redraws. */
    public void fitScreen() {
        visibleRange = Float.NaN;
        lowX = Float.NaN;
        prepare();
        invalidate();
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) { autoScaleMinMax = enabled; }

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
        mRenderer.drawData(canvas);
        if (valuesToHighlight()) drawMarkers(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) return false;
        if (scaleDetector == null) scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // zoom x around the fingers' focus
                float range = highestVisibleX - lowestVisibleX;
                float fraction = detector.getFocusX() / mViewPortHandler.contentWidth();
                float focusX = lowestVisibleX + fraction * range;
                visibleRange = range / detector.getScaleFactor();
                prepare();
                lowX = focusX - fraction * (highestVisibleX - lowestVisibleX);
                prepare();
                invalidate();
                return true;
            }
        });
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            lowX = lowestVisibleX - (event.getX() - lastTouchX) / mViewPortHandler.contentWidth() * (highestVisibleX - lowestVisibleX);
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
        float xMin = 0f, xMax = 1f;
        if (mData != null && !Float.isNaN(mData.getXMin())) {
            float pad = 0f;
            for (IDataSet<? extends Entry> set : mData.getDataSets())
                if (set instanceof ICandleDataSet) pad = 0.5f;
            xMin = mData.getXMin() - pad;
            xMax = mData.getXMax() + pad;
        }

        float full = xMax - xMin > 0 ? xMax - xMin : 1f;
        float range = Math.min(Float.isNaN(visibleRange) ? full : visibleRange, Math.min(maxVisibleRange, full));
        if (Float.isNaN(lowX)) lowX = xMin;
        lowX = Math.max(xMin, Math.min(lowX, xMax - range));
        lowestVisibleX = lowX;
        highestVisibleX = lowX + range;

        float[] left = yRange(YAxis.AxisDependency.LEFT), right = yRange(YAxis.AxisDependency.RIGHT);
        if (Float.isNaN(left[0])) left = right;
        if (Float.isNaN(right[0])) right = left;
        prepareAxis(leftTransformer, left);
        prepareAxis(rightTransformer, right);
    }

    private void prepareAxis(Transformer transformer, float[] values) {
        float min = Float.isNaN(values[0]) ? 0f : values[0];
        float max = Float.isNaN(values[1]) ? 1f : values[1];
        if (max - min <= 0f) { min -= 1f; max += 1f; }
        float space = (max - min) * 0.1f;
        transformer.prepareMatrix(lowestVisibleX, highestVisibleX - lowestVisibleX, min - space, max - min + 2 * space);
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
