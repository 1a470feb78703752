/*
 * Shows a buy or sell marker at a chart point and anchors it to the reference candle price. A BUY
 * marker sits with its bottom edge on that price row, and a SELL marker with its top edge on it.
 * Highlights that are not TradeGraphHighlight, or that carry no PositionType, leave the images and
 * yOffset unchanged before the base refresh runs.
 */
package com.zenrelor.entities;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.zenrelor.R;

public class TradeGraphMarkerViewOpen extends  TradeGraphMarkerView{

    private TextView Caption;
    private String PositionType;
    private float X,Y;
    private ImageView BuyImage;
    private ImageView SellImage;

    public TradeGraphMarkerViewOpen(Context context, int layoutResource, CombinedChart combinedChart){
        super(context, layoutResource, combinedChart);
        Caption = (TextView) findViewById(R.id.tvContent);
        BuyImage = (ImageView) findViewById(R.id.buy);
        SellImage = (ImageView) findViewById(R.id.sell);
    }


    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Other highlight types skip all positioning, so the marker is drawn with the offset from
        // its previous refresh.
        if (highlight instanceof TradeGraphHighlight) {
            TradeGraphHighlight tradeGraphHighlight = (TradeGraphHighlight) highlight;
            if (tradeGraphHighlight.PositionType != null) {

                float value = tradeGraphHighlight.RefCandlePrice;

                // Matching is exact and case-sensitive. A value other than "BUY" or "SELL" changes
                // neither the images nor the offset, but it is still stored in PositionType.
                if (tradeGraphHighlight.PositionType.equals("BUY")) {
                    BuyImage.setVisibility(View.VISIBLE);
                    SellImage.setVisibility(View.GONE);
                    double baseline = Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, value).y;
                    double absoluteY = Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, e.getY()).y;
                    double height = baseline - absoluteY;
                    // This puts the bottom edge on the reference row: a reference at pixel 300, an
                    // entry at 250 and a 40 px view give 10, so the marker spans 260 to 300.
                    yOffset = Double.valueOf(height).floatValue() - getHeight();
                }

                if (tradeGraphHighlight.PositionType.equals("SELL")) {
                    BuyImage.setVisibility(View.GONE);
                    SellImage.setVisibility(View.VISIBLE);
                    double baseline = Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, value).y;
                    double absoluteY = Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, e.getY()).y;
                    double height = baseline - absoluteY;
                    // This puts the top edge on the reference row: the same numbers give 50, so
                    // the marker spans 300 to 340.
                    yOffset = Double.valueOf(height).floatValue();
                }

                PositionType = tradeGraphHighlight.PositionType;
            }
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        return new MPPointF(-(getWidth() / 2), yOffset );

    }

}
