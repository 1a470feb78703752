/*
 * Shows CrossFilter entries by their Cross text, using cross_filter_item_layout for both the
 * selected view and the drop-down rows. Entries whose IsVisible is false are drawn in
 * text_disabled_color and their TextView is disabled. The Crosses field is the list behind the
 * count, item lookup and removal. UpdateCrosses swaps that list without notifying, while
 * remove(int) deletes by position and then notifies.
 */
package com.zenrelor.ui.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrelor.R;
import com.zenrelor.entities.CrossFilter;

import java.util.List;

//Custom adapter for displaying an array of Objects.
public class CrossFilterItemAdapter extends ArrayAdapter<CrossFilter> {

    List<CrossFilter> Crosses;
    public CrossFilterItemAdapter(Context context, List<CrossFilter> users) {
        super(context, 0, users);
        this.Crosses = users;
    }

    @Override
    public int getCount() {
        return Crosses.size();
    }

    @Override
    public CrossFilter getItem(int pos) {
        return Crosses.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * This index-based overload sits alongside ArrayAdapter's remove(T). It edits the Crosses list
     * directly, then calls notifyDataSetChanged so attached views redraw.
     */
    public void remove(int position) {
        Crosses.remove(position);
        notifyDataSetChanged();
    }

    public void UpdateCrosses(List<CrossFilter> Crosses) {
        this.Crosses = Crosses;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        CrossFilter CrossFilter = getItem(position);
        // Check if an existing view is being reused, otherwise
        // inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cross_filter_item_layout, parent, false);
        }
        // Lookup view for data population
        TextView tvName = (TextView) convertView.findViewById(R.id.crossFilterSymbol);
        tvName.setText(CrossFilter.Cross);
        // Colour and enabled state are both set on every bind because convertView may be a
        // recycled row whose entry had the other IsVisible value.
        tvName.setTextColor(ContextCompat.getColor(getContext(), CrossFilter.IsVisible ? R.color.text_color : R.color.text_disabled_color ));
        tvName.setEnabled(CrossFilter.IsVisible);
        return convertView;
    }

    /**
     * Drop-down rows repeat the getView binding, so the opened list looks the same as the closed
     * view.
     */
    @Override
    public View getDropDownView(int position,View convertView,ViewGroup parent) {
        CrossFilter CrossFilter = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cross_filter_item_layout, parent, false);
        }
        // Lookup view for data population
        TextView tvName = (TextView) convertView.findViewById(R.id.crossFilterSymbol);
        tvName.setText(CrossFilter.Cross);
        tvName.setTextColor(ContextCompat.getColor(getContext(), CrossFilter.IsVisible ? R.color.text_color : R.color.text_disabled_color ));
        tvName.setEnabled(CrossFilter.IsVisible);
        return convertView;
    }

}
