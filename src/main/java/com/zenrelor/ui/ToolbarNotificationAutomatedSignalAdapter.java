/*
 * Supplies one row per ToolbarNotificationAutomatedSignal with symbol, position type, time and
 * description, colouring the position type by whether it is "BUY" and highlighting the row at
 * SelectedPosition in yellow. getCount and getItem read the list reference held here, which
 * UpdateToolbarNotificationAutomatedSignals replaces without triggering a redraw. getView reuses a
 * recycled row when one is given and resets every field and colour on it.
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
import com.zenrelor.entities.ToolbarNotificationAutomatedSignal;

import java.util.List;

public class ToolbarNotificationAutomatedSignalAdapter extends ArrayAdapter<ToolbarNotificationAutomatedSignal> {
    /**
     * Backing list for getCount and getItem; after an update it differs from the list ArrayAdapter
     * received, which ArrayAdapter's own mutators still use.
     */
    List<ToolbarNotificationAutomatedSignal> ToolbarNotificationAutomatedSignals;
    /**
     * Index of the highlighted row; null means no row is highlighted.
     */
    public Integer SelectedPosition = null;

    public ToolbarNotificationAutomatedSignalAdapter(Context context, List<ToolbarNotificationAutomatedSignal> toolbarNotificationAutomatedSignals) {
        super(context, 0, toolbarNotificationAutomatedSignals);
        ToolbarNotificationAutomatedSignals = toolbarNotificationAutomatedSignals;
    }

    /**
     * Only the reference changes; rows reflect the new list once the list view binds them again.
     */
    public void UpdateToolbarNotificationAutomatedSignals(List<ToolbarNotificationAutomatedSignal> toolbarNotificationAutomatedSignals){
        ToolbarNotificationAutomatedSignals = toolbarNotificationAutomatedSignals;
    }

    @Override
    public int getCount() {
        return ToolbarNotificationAutomatedSignals.size();
    }

    @Override
    public ToolbarNotificationAutomatedSignal getItem (int i) {
        return ToolbarNotificationAutomatedSignals.get(i);
    }

    @Override
    public long getItemId(int i){
        // The id is just the position, so it is not tied to a particular signal.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ToolbarNotificationAutomatedSignal HistoryPosition = getItem(position);

        if (convertView == null) {
            // A null convertView means nothing to recycle, so a fresh row is inflated without
            // attaching it to the parent.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_notification_automated_signal_layout, parent, false);
        }

        TextView ToolbarNotificationAutomatedSignalSymbolTextView = convertView.findViewById(R.id.toolbarNotificationAutomatedSignalLayoutSymbolTextView);
        TextView ToolbarNotificationAutomatedSignalPositionTypeTextView = convertView.findViewById(R.id.toolbarNotificationAutomatedSignalLayoutPositionTypeTextView);
        TextView ToolbarNotificationAutomatedSignalTimeTextView = convertView.findViewById(R.id.toolbarNotificationAutomatedSignalLayoutTimeTextView);
        TextView ToolbarNotificationAutomatedSignalDescriptionTextView = convertView.findViewById(R.id.toolbarNotificationAutomatedSignalLayoutDescriptionTextView);

        ToolbarNotificationAutomatedSignalSymbolTextView.setText(HistoryPosition.Symbol);
        ToolbarNotificationAutomatedSignalPositionTypeTextView.setText(HistoryPosition.PositionType);
        // Only the exact string "BUY" gets the buy colour; any other value, such as "SELL",
        // lowercase "buy" or an empty string, gets the sell colour. PositionType must not be null,
        // since equals is called on it.
        if (HistoryPosition.PositionType.equals("BUY"))
            ToolbarNotificationAutomatedSignalPositionTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.buy_color));
        else
            ToolbarNotificationAutomatedSignalPositionTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.sell_color));
        ToolbarNotificationAutomatedSignalTimeTextView.setText(HistoryPosition.Time);

        ToolbarNotificationAutomatedSignalDescriptionTextView.setText(HistoryPosition.NotificationAutomatedSignalDescription);

        LinearLayout ToolbarNotificationAutomatedSignalItemLinearLayout = convertView.findViewById(R.id.toolbarNotificationAutomatedSignalItemLinearLayout);
        // The transparent branch clears yellow left on a recycled row; for example, with
        // SelectedPosition 3 only position 3 is yellow and positions 0 to 2 are reset.
        if (SelectedPosition != null && SelectedPosition.equals(position))
            ToolbarNotificationAutomatedSignalItemLinearLayout.setBackgroundColor(Color.YELLOW);
        else
            ToolbarNotificationAutomatedSignalItemLinearLayout.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }
}
