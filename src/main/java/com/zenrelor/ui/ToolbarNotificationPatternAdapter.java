/*
 * Supplies one row per ToolbarNotificationPattern with symbol, position type, time and
 * description, colouring the position type by whether it is "BUY" and highlighting the row at
 * SelectedPosition. The list read by getCount and getItem is the reference held here, replaced by
 * UpdateToolbarNotificationPatterns without any redraw.
 */
package com.zenrelor.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrelor.R;
import com.zenrelor.entities.ToolbarNotificationPattern;

import java.util.List;

public class ToolbarNotificationPatternAdapter extends ArrayAdapter<ToolbarNotificationPattern> {
    /**
     * Source for getCount and getItem, not ArrayAdapter's internal list once an update has
     * replaced it.
     */
    List<ToolbarNotificationPattern> ToolbarNotificationPatterns;
    /**
     * Row index to highlight in yellow; null leaves every row transparent.
     */
    public Integer SelectedPosition = null;

    public ToolbarNotificationPatternAdapter(Context context, List<ToolbarNotificationPattern> toolbarNotificationPatterns) {
        super(context, 0, toolbarNotificationPatterns);
        ToolbarNotificationPatterns = toolbarNotificationPatterns;
    }

    /**
     * Replaces the reference only; the caller decides when rows are rebound.
     */
    public void UpdateToolbarNotificationPatterns(List<ToolbarNotificationPattern> toolbarNotificationPatterns){
        ToolbarNotificationPatterns = toolbarNotificationPatterns;
    }

    @Override
    public int getCount() {
        return ToolbarNotificationPatterns.size();
    }

    @Override
    public ToolbarNotificationPattern getItem (int i) {
        return ToolbarNotificationPatterns.get(i);
    }

    @Override
    public long getItemId(int i){
        // Ids equal positions, so they shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ToolbarNotificationPattern HistoryPosition = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_notification_pattern_layout, parent, false);
        }

        TextView ToolbarNotificationPatternSymbolTextView = convertView.findViewById(R.id.toolbarNotificationPatternLayoutSymbolTextView);
        TextView ToolbarNotificationPatternPositionTypeTextView = convertView.findViewById(R.id.toolbarNotificationPatternLayoutPositionTypeTextView);
        TextView ToolbarNotificationPatternTimeTextView = convertView.findViewById(R.id.toolbarNotificationPatternLayoutTimeTextView);
        TextView ToolbarNotificationPatternDescriptionTextView = convertView.findViewById(R.id.toolbarNotificationPatternLayoutDescriptionTextView);

        ToolbarNotificationPatternSymbolTextView.setText(HistoryPosition.Symbol);
        ToolbarNotificationPatternPositionTypeTextView.setText(HistoryPosition.PositionType);
        // An exact match on "BUY" picks the buy colour; every other value falls to the sell
        // colour, and a null PositionType fails here.
        if (HistoryPosition.PositionType.equals("BUY"))
            ToolbarNotificationPatternPositionTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.buy_color));
        else
            ToolbarNotificationPatternPositionTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.sell_color));
        ToolbarNotificationPatternTimeTextView.setText(HistoryPosition.Time);

        ToolbarNotificationPatternDescriptionTextView.setText(HistoryPosition.NotificationPatternDescription);

        LinearLayout ToolbarNotificationPatternItemLinearLayout = convertView.findViewById(R.id.toolbarNotificationPatternItemLinearLayout);
        // Setting the colour in both branches matters because recycled rows keep the previous
        // background.
        if (SelectedPosition != null && SelectedPosition.equals(position))
            ToolbarNotificationPatternItemLinearLayout.setBackgroundColor(Color.YELLOW);
        else
            ToolbarNotificationPatternItemLinearLayout.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }
}
