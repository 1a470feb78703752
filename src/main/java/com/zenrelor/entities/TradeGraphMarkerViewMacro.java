/*
 * Builds a marker that stacks one bordered flag row per macro event group and positions it 50 px
 * above the reference candle price. The constructor copies the groups, adds a container with a
 * flag image for each one, and re-measures the view. refreshContent then reads the measured height
 * to set yOffset, and getOffsetForDrawingAtPoint hands that offset to the chart. IsSelected is
 * read only inside refreshContent, so it takes effect only if it is set before the chart refreshes
 * the marker.
 */
package com.zenrelor.entities;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.zenrelor.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class TradeGraphMarkerViewMacro extends TradeGraphMarkerView {
    /**
     * The constructor replaces this with a new list, so later changes to the caller's list don't
     * reach this marker, while the group objects themselves are shared.
     */
    public List<MacroEventGroup> MacroEventGroups = new ArrayList<>();
    /**
     * When this is true at refresh time, the container gets the selected border; nothing in this
     * class sets the earlier background back.
     */
    public boolean IsSelected = false;
    public Date MacroTimeUTC;
    public LinearLayout ContainerLayout;
    public TradeGraphMarkerViewMacro(Context context, int layoutResource, CombinedChart combinedChart, List<MacroEventGroup> macroEventGroups, Date date) {
        super(context, layoutResource, combinedChart);
        // A null argument throws NullPointerException here.
        MacroEventGroups = macroEventGroups.stream().collect(Collectors.toList());
        MacroTimeUTC = date;
        ContainerLayout = findViewById(R.id.tradeGraphMacroMarkerLinearLayout);

        // Converts a 20 dp flag height to pixels for the current display, truncated to an int.
        int flagsize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // Converts 5 dp to pixels, rounded to the nearest pixel by adding 0.5 before truncation; a
        // density of 2.0 gives 10.
        int margin = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);

        MacroEventGroups.forEach(group -> {
            final LinearLayout macroGroupContainer = new LinearLayout(getContext());
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Every group but the last gets a bottom margin so that rows are spaced. indexOf
            // matches by equals, so a last group equal to an earlier one also gets the margin.
            if(MacroEventGroups.indexOf(group) < MacroEventGroups.stream().count() - 1){
                containerParams.setMargins(0,0,0,margin);
            }
            containerParams.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            macroGroupContainer.setLayoutParams(containerParams);
            macroGroupContainer.setBackgroundResource(R.drawable.trade_graph_macro_flag_border);
            ImageView flagImg = new ImageView(getContext());
            flagImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, flagsize));
            // A null CountryCode throws NullPointerException in the string switch.
            SetFlagImageView(flagImg, group.CountryCode);
            macroGroupContainer.addView(flagImg);
            ContainerLayout.addView(macroGroupContainer);
        });
        // The base class measured the layout before these groups were in it; measured again, so
        // refreshContent places the marker by its full height.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        TradeGraphHighlight tradeGraphHighlight = (TradeGraphHighlight) highlight;

        float value = tradeGraphHighlight.RefCandlePrice;
        double baseline = Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, value).y;
        double absoluteY = Chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(0, e.getY()).y;
        double height = baseline - absoluteY;
        // The bottom edge ends 50 px above the reference row: a reference at 300, an entry at 250
        // and an 80 px view give 50 - 130 = -80, so the marker spans 170 to 250.
        yOffset = Double.valueOf(height).floatValue() - (getHeight() + 50);
        if(IsSelected){
            ContainerLayout.setBackgroundResource(R.drawable.trade_graph_macro_container_border);
        }
        super.refreshContent(e, highlight);
    }

    private void SetFlagImageView(ImageView view, String symbol){
        // Twelve codes map to a flag drawable and show the image. Any other code hides it with
        // GONE, which leaves that group's container without a flag.
        switch(symbol){
            case "AU":
                view.setImageResource(R.drawable.flag_au);
                view.setVisibility(View.VISIBLE);
                break;
            case "CA":
                view.setImageResource(R.drawable.flag_ca);
                view.setVisibility(View.VISIBLE);
                break;
            case "CH":
                view.setImageResource(R.drawable.flag_ch);
                view.setVisibility(View.VISIBLE);
                break;
            case "DE":
                view.setImageResource(R.drawable.flag_de);
                view.setVisibility(View.VISIBLE);
                break;
            case "ES":
                view.setImageResource(R.drawable.flag_es);
                view.setVisibility(View.VISIBLE);
                break;
            case "EU":
                view.setImageResource(R.drawable.flag_eu);
                view.setVisibility(View.VISIBLE);
                break;
            case "FR":
                view.setImageResource(R.drawable.flag_fr);
                view.setVisibility(View.VISIBLE);
                break;
            case "GB":
                view.setImageResource(R.drawable.flag_gb);
                view.setVisibility(View.VISIBLE);
                break;
            case "IT":
                view.setImageResource(R.drawable.flag_it);
                view.setVisibility(View.VISIBLE);
                break;
            case "JP":
                view.setImageResource(R.drawable.flag_jp);
                view.setVisibility(View.VISIBLE);
                break;
            case "NZ":
                view.setImageResource(R.drawable.flag_nz);
                view.setVisibility(View.VISIBLE);
                break;
            case "US":
                view.setImageResource(R.drawable.flag_us);
                view.setVisibility(View.VISIBLE);
                break;
            default:
                view.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        return new MPPointF(-(getWidth() / 2), yOffset );

    }
}
