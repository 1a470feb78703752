/*
 * Supplies one row per ToolbarNotificationAlert, showing symbol with position type, time and
 * description, and painting yellow the row whose index matches SelectedPosition. Counts and items
 * come from the adapter's own list reference, not ArrayAdapter's storage, so the list given to the
 * constructor or to UpdateToolbarNotificationAlerts is what the list view shows.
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

import com.zenrelor.R;
import com.zenrelor.entities.ToolbarNotificationAlert;

import java.util.List;

public class ToolbarNotificationAlertAdapter extends ArrayAdapter<ToolbarNotificationAlert> {
    /**
     * Read by getCount and getItem; ArrayAdapter's own add, remove and clear act on the list
     * passed to super, which is no longer this one after an update.
     */
    List<ToolbarNotificationAlert> ToolbarNotificationAlerts;
    /**
     * Index of the highlighted row, or null for none; checked against each position while rows are
     * bound, so a change shows only when rows are next drawn.
     */
    public Integer SelectedPosition;

    public ToolbarNotificationAlertAdapter(Context context, List<ToolbarNotificationAlert> toolbarNotificationAlerts) {
        super(context, 0, toolbarNotificationAlerts);
        ToolbarNotificationAlerts = toolbarNotificationAlerts;
    }

    /**
     * Swaps the reference only; nothing here asks the list view to redraw.
     */
    public void UpdateToolbarNotificationAlerts(List<ToolbarNotificationAlert> toolbarNotificationAlerts){
        ToolbarNotificationAlerts = toolbarNotificationAlerts;
    }

    @Override
    public int getCount() {
        return ToolbarNotificationAlerts.size();
    }

    @Override
    public ToolbarNotificationAlert getItem (int i) {
        return ToolbarNotificationAlerts.get(i);
    }

    @Override
    public long getItemId(int i){
        // The position doubles as the id, so an id follows the index, not the alert, when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ToolbarNotificationAlert HistoryPosition = getItem(position);

        if (convertView == null) {
            // Rows are inflated here, so the layout id 0 passed to super is never used; a recycled
            // view skips inflation.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_notification_alert_layout, parent, false);
        }

        TextView HistoryPositionSymbolTextView = convertView.findViewById(R.id.toolbarNotificationAlertLayoutSymbolTextView);
        TextView HistoryPositionTimeTextView = convertView.findViewById(R.id.toolbarNotificationAlertLayoutTimeTextView);
        TextView HistoryPositionDescriptionTextView = convertView.findViewById(R.id.toolbarNotificationAlertLayoutDescriptionTextView);

        // For example, Symbol "EURUSD" with PositionType "BUY" shows "EURUSD BUY".
        HistoryPositionSymbolTextView.setText(HistoryPosition.Symbol + " " + HistoryPosition.PositionType);
        HistoryPositionTimeTextView.setText(HistoryPosition.Time);

        HistoryPositionDescriptionTextView.setText(HistoryPosition.NotificationAlertDescription);

        LinearLayout ToolbarNotificationAlertItemLinearLayout = convertView.findViewById(R.id.toolbarNotificationAlertItemLinearLayout);
        // Both branches set a colour because a recycled row may still carry yellow from another
        // index; Integer.equals with the boxed position is true only for the same number.
        if (SelectedPosition != null && SelectedPosition.equals(position))
            ToolbarNotificationAlertItemLinearLayout.setBackgroundColor(Color.YELLOW);
        else
            ToolbarNotificationAlertItemLinearLayout.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }
}
