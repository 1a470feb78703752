/*
 * Draws a line data set's fill as the area between the line and a boundary line taken from its
 * TradeGraphPOCFillFormatter. Linear fills are built chunk by chunk in value coordinates,
 * converted to pixels and drawn. Cubic fills extend the spline passed in by the base class back
 * along the boundary with curves. Both cast the fill formatter, so a filled data set needs a
 * TradeGraphPOCFillFormatter whose boundary entries line up with the line's by index.
 */
package com.zenrelor.entities;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class TradeGraphPOCLineRenderer extends LineChartRenderer {



    TradeGraphPOCLineRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, BarLineScatterCandleBubbleRenderer.XBounds bounds) {

        final Path filled = this.mGenerateFilledPathBuffer;

        int startingIndex = bounds.min;
        int endingIndex = bounds.range + bounds.min;
        int indexInterval = 128;
        int currentStartIndex = 0;
        int currentEndIndex = indexInterval;
        int iterations = 0;

        // Fill the area in chunks of indexInterval entries
        do {
            currentStartIndex = startingIndex + (iterations * indexInterval);
            currentEndIndex = currentStartIndex + indexInterval;
            currentEndIndex = currentEndIndex > endingIndex ? endingIndex : currentEndIndex;

            if (currentStartIndex <= currentEndIndex) {
                generateFilledPath(dataSet, currentStartIndex, currentEndIndex, filled);
                trans.pathValueToPixel(filled);
                final Drawable drawable = dataSet.getFillDrawable();
                if (drawable != null) {

                    drawFilledPath(c, filled, drawable);
                } else {

                    drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
                }
            }

            iterations++;
        } while (currentStartIndex <= currentEndIndex);
    }

    /**
     * Generates the path that is used for filled drawing.
     *
     * @param dataSet Data set to draw.
     * @param startIndex Starting index.
     * @param endIndex Ending index.
     * @param outputPath Output path container.
     */
    private void generateFilledPath(final ILineDataSet dataSet, final int startIndex, int endIndex, final Path outputPath) {
        final float phaseY = mAnimator.getPhaseY();

        // This throws ClassCastException if the fill formatter is any other type.
        List<Entry> boundaryEntries = ((TradeGraphPOCFillFormatter) dataSet.getFillFormatter()).getFillLineBoundary();
        // Skip leading entries where either the line or the boundary value is NaN
        boolean entrieAvailable = false;

        int currentIndex = startIndex;
        while (!entrieAvailable && currentIndex <= endIndex) {
            final Entry e = dataSet.getEntryForIndex(currentIndex);
            // The boundary is indexed with the line's indices, so a shorter boundary list throws
            // IndexOutOfBoundsException.
            final Entry p = boundaryEntries.get(currentIndex);

            entrieAvailable = !Float.isNaN(e.getY()) && !Float.isNaN(p.getY());

            if (!entrieAvailable)
                currentIndex++;

        }

        // When the chunk has no usable entry, the path is not reset and keeps its earlier
        // contents.
        if (entrieAvailable) {
            Entry entry = dataSet.getEntryForIndex(currentIndex);
            Entry pvotEntry = boundaryEntries.get(currentIndex);

            outputPath.reset();
            // y values are multiplied by the animator's phase, so the fill grows with the chart's
            // Y animation.
            outputPath.moveTo(entry.getX(), pvotEntry.getY() * phaseY);
            outputPath.lineTo(entry.getX(), entry.getY() * phaseY);
            // follow the line forward, then the boundary back
            for (int x = currentIndex + 1; x <= endIndex; x++) {
                entry = dataSet.getEntryForIndex(x);
                outputPath.lineTo(entry.getX(), entry.getY() * phaseY);
            }

            // Walks back along the boundary to one past the first used index. close() then adds
            // the last edge back to the start point, which already lies on the boundary there.
            while (endIndex > currentIndex) {
                pvotEntry = boundaryEntries.get(endIndex);
                outputPath.lineTo(pvotEntry.getX(), pvotEntry.getY() * phaseY);
                endIndex--;
            }

            outputPath.close();
        }
    }

    @Override
    protected void drawCubicFill(Canvas c, ILineDataSet dataSet, Path spline, Transformer trans, BarLineScatterCandleBubbleRenderer.XBounds bounds) {

        final float phaseY = mAnimator.getPhaseY();


        List<Entry> boundaryEntries = ((TradeGraphPOCFillFormatter) dataSet.getFillFormatter()).getFillLineBoundary();


        // The spline arrives holding the line's curve; this joins its end to the boundary point at
        // the end of the visible range.
        Entry entryTo = boundaryEntries.get(bounds.min + bounds.range);
        spline.lineTo(entryTo.getX(), entryTo.getY() * phaseY);

        Entry entryFrom = dataSet.getEntryForIndex(bounds.min + bounds.range);
        int currentIndex = bounds.min + bounds.range;

        // Walks the boundary from the last visible index back to bounds.min, one cubic segment per
        // index, so the fill's lower edge follows the boundary in reverse.
        while (currentIndex >= bounds.min) {

            entryTo = boundaryEntries.get(currentIndex);

            // Both control points share the midpoint x: going from x 10 to x 8, both sit at 9, the
            // first at the start's height and the second at the end's.
            float cpx = entryFrom.getX() + (entryTo.getX() - entryFrom.getX()) / 2;
            // Take the half way point along the pivot
            spline.cubicTo(
                    cpx, entryFrom.getY() * phaseY,
                    cpx, entryTo.getY() * phaseY,
                    entryTo.getX(), entryTo.getY() * phaseY);
            entryFrom = entryTo;
            currentIndex--;
        }

        spline.close();

        // Converting only after closing keeps every point in value space until the whole outline
        // is built.
        trans.pathValueToPixel(spline);

        final Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {

            drawFilledPath(c, spline, drawable);
        } else {

            drawFilledPath(c, spline, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }

}
