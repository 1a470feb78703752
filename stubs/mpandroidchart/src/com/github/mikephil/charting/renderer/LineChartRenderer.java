// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each visible line data set: its fill first (if enabled; linear or cubic per the data
 * set's mode), then the line. Points with a NaN y break the line.
 */
public class LineChartRenderer extends BarLineScatterCandleBubbleRenderer {
    protected LineDataProvider mChart;
    protected Path mGenerateFilledPathBuffer = new Path();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) return;

        for (ILineDataSet set : lineData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() < 1) continue;

            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mXBounds.set(mChart, set);
            Path line = linePath(set, mXBounds);

            if (set.isDrawFilledEnabled()) {
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER)
                    drawCubicFill(c, set, new Path(line), trans, mXBounds);
                else
                    drawLinearFill(c, set, trans, mXBounds);
            }

            trans.pathValueToPixel(line);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dpToPx(set.getLineWidth()));
            c.drawPath(line, linePaint);
        }
    }

    /** The line through the entries in bounds, in values; cubic mode joins points with curves flat at each point. */
    private Path linePath(ILineDataSet set, XBounds bounds) {
        float phaseY = mAnimator.getPhaseY();
        boolean cubic = set.getMode() == LineDataSet.Mode.CUBIC_BEZIER;
        Path path = new Path();
        Entry prev = null;
        for (int i = bounds.min; i <= bounds.min + bounds.range; i++) {
            Entry e = set.getEntryForIndex(i);
            if (Float.isNaN(e.getY())) { prev = null; continue; }
            if (prev == null) path.moveTo(e.getX(), e.getY() * phaseY);
            else if (cubic) {
                float cpx = prev.getX() + (e.getX() - prev.getX()) / 2;
                path.cubicTo(cpx, prev.getY() * phaseY, cpx, e.getY() * phaseY, e.getX(), e.getY() * phaseY);
            } else path.lineTo(e.getX(), e.getY() * phaseY);
            prev = e;
        }
        return path;
    }

    /** Fills between the line and the fill position (the formatter's, else the bottom of the chart). */
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, XBounds bounds) {
        Path filled = mGenerateFilledPathBuffer;
        filled.reset();
        float fillMin = fillLinePosition(dataSet, trans);
        float phaseY = mAnimator.getPhaseY();
        Entry first = null, last = null;
        for (int i = bounds.min; i <= bounds.min + bounds.range; i++) {
            Entry e = dataSet.getEntryForIndex(i);
            if (Float.isNaN(e.getY())) continue;
            if (first == null) {
                first = e;
                filled.moveTo(e.getX(), fillMin);
            }
            filled.lineTo(e.getX(), e.getY() * phaseY);
            last = e;
        }
        if (first == null) return;
        filled.lineTo(last.getX(), fillMin);
        filled.close();
        trans.pathValueToPixel(filled);
        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) drawFilledPath(c, filled, drawable);
        else drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
    }

    /** spline is the line's curve in values; it is closed down to the fill position and filled. */
    protected void drawCubicFill(Canvas c, ILineDataSet dataSet, Path spline, Transformer trans, XBounds bounds) {
        float fillMin = fillLinePosition(dataSet, trans);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min + bounds.range).getX(), fillMin);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min).getX(), fillMin);
        spline.close();
        trans.pathValueToPixel(spline);
        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) drawFilledPath(c, spline, drawable);
        else drawFilledPath(c, spline, dataSet.getFillColor(), dataSet.getFillAlpha());
    }

    /** Draws the drawable clipped to the path (in pixels), over the content rectangle. */
    protected void drawFilledPath(Canvas c, Path filledPath, Drawable drawable) {
        int save = c.save();
        c.clipPath(filledPath);
        drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(), (int) mViewPortHandler.contentRight(), (int) mViewPortHandler.contentBottom());
        drawable.draw(c);
        c.restoreToCount(save);
    }

    /** Fills the path (in pixels) with the colour at the given alpha (0-255). */
    protected void drawFilledPath(Canvas c, Path filledPath, int fillColor, int fillAlpha) {
        fillPaint.setColor((fillAlpha << 24) | (fillColor & 0xffffff));
        c.drawPath(filledPath, fillPaint);
    }

    private float fillLinePosition(ILineDataSet dataSet, Transformer trans) {
        if (dataSet.getFillFormatter() != null)
            return dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
        return (float) trans.getValuesByTouchPoint(0f, mViewPortHandler.contentBottom()).y;
    }
}
