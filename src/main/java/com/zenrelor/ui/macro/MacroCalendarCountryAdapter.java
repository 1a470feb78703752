/*
 * Supplies the country suggestions for a filterable dropdown and tracks which country the user
 * picked. It keeps a master list that is never changed after construction, plus a filtered list
 * that getCount and getItem read and that the name filter rebuilds in place. A click on a row's
 * text records that row as the new selection, shifts the old one into PreviousSelectedItem, and
 * passes the country id to the fragment. Typed text can also set the selection through an exact
 * name match, and SelectedItemChanged compares the two recorded items by id.
 */
package com.zenrelor.ui.macro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrelor.R;
import com.zenrelor.entities.MacroCalendarCountryFilterItem;
import com.zenrelor.entities.UserAuthorization;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class MacroCalendarCountryAdapter extends ArrayAdapter<MacroCalendarCountryFilterItem> implements Filterable
{
    private List<MacroCalendarCountryFilterItem> MacroCalendarCountries;
    /**
     * Rows currently shown. publishResults clears and refills this same list, so it must stay a
     * separate mutable copy.
     */
    private List<MacroCalendarCountryFilterItem> FilteredMacroCalendarCountries;
    private UserAuthorization Authorization;
    private MacroGraphFragment Fragment;
    private MacroGraphViewModel ViewModel;
    public MacroCalendarCountryFilterItem SelectedItem;
    /**
     * Holds the selection from before the latest change. It is updated on every click and every
     * accepted name, but not when a name is rejected.
     */
    public MacroCalendarCountryFilterItem PreviousSelectedItem;

    public MacroCalendarCountryAdapter(@NonNull Context context, int resource, @NonNull List<MacroCalendarCountryFilterItem> objects, MacroGraphViewModel viewModel, MacroGraphFragment fragment, UserAuthorization authorization) {
        super(context, resource, objects);
        // Both lists are separate copies, so refilling the filtered one never touches the master
        // list or the caller's list.
        MacroCalendarCountries = objects.stream().collect(Collectors.toList());
        FilteredMacroCalendarCountries = objects.stream().collect(Collectors.toList());
        ViewModel = viewModel;
        Fragment = fragment;
        Authorization = authorization;
    }

    public void ClearReferences()
    {
        Fragment = null;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        MacroCalendarCountryFilterItem calendarCountryFilterItem = getItem(position);

        // The view is inflated only when there is no recycled row; a reused view keeps its old
        // state until it is rebound below.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.macro_graph_add_macro_country_item_suggestion, parent, false);
        }
        TextView textView =  convertView.findViewById(R.id.macroGraphAddMacroCountryItemTextView);
        // A fresh listener is set on every bind, so a recycled row reports the item now at this
        // position rather than the one it showed before.
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Shift first, then overwrite, so the previous item is the one chosen just before
                // this click.
                PreviousSelectedItem = SelectedItem;
                SelectedItem = calendarCountryFilterItem;
                Fragment.SelectCountryItem(calendarCountryFilterItem.CalendarCountryId);
            }
        });
        // Lets ArrayAdapter bind the item's text into the same reused view; the return value is
        // not needed because convertView is already non-null.
        super.getView(position, convertView, parent);
        return convertView;
    }

    public boolean IsValid(String name)
    {
        // The comparison is exact and case-sensitive and runs against the master list, not the
        // filtered rows, so 'japan' does not validate 'Japan'.
        return MacroCalendarCountries.stream().filter(x -> x.CalendarCountryName.equals(name)).count() > 0;
    }

    public void SetMacroCalendarCountryFilterItem(String name)
    {
        // Empty text clears the selection and records the old one; name must not be null. A
        // non-empty name that matches no country, such as a half-typed 'Jap', leaves both fields
        // unchanged.
        if(name.equals(""))
        {
            PreviousSelectedItem = SelectedItem;
            SelectedItem = null;
        }
        else
        {
            if(IsValid(name))
            {
                Optional<MacroCalendarCountryFilterItem> item = MacroCalendarCountries.stream().filter(x -> x.CalendarCountryName.equals(name)).findFirst();
                PreviousSelectedItem = SelectedItem;
                if(item.isPresent())
                {
                    SelectedItem = item.get();
                }
                else
                {
                    SelectedItem = null;
                }
            }
        }
    }

    @Override
    public int getCount()
    {
        return FilteredMacroCalendarCountries.size();
    }

    public boolean SelectedItemChanged()
    {
        MacroCalendarCountryFilterItem selectedItem = SelectedItem;
        MacroCalendarCountryFilterItem previousSelectedItem = PreviousSelectedItem;

        // Both null counts as unchanged, and exactly one null counts as changed. When both exist
        // only the ids are compared, so picking id 7 again after id 7 yields false.
        boolean hasChanged = false;

        if(selectedItem == null && previousSelectedItem != null)
        {
            hasChanged = true;
        }
        else if(selectedItem != null && previousSelectedItem == null)
        {
            hasChanged = true;
        }
        else if(selectedItem != null && previousSelectedItem != null)
        {
            hasChanged = !selectedItem.CalendarCountryId.equals(previousSelectedItem.CalendarCountryId);
        }

        return hasChanged;
    }

    @Nullable
    @Override
    public MacroCalendarCountryFilterItem getItem(int position)
    {
        return FilteredMacroCalendarCountries.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Every row reports itself disabled, so the list does not treat rows as clickable;
        // selection goes through the text view's listener set in getView.
        return false;
    }

    @Override
    public android.widget.Filter getFilter() {
        android.widget.Filter nameFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<MacroCalendarCountryFilterItem> tempList=new ArrayList<MacroCalendarCountryFilterItem>();
                // Null or empty text keeps every country. Otherwise the text is lower-cased,
                // trimmed and used as a substring test, so 'an' keeps 'Canada' and 'Japan'. Blank
                // text such as '  ' trims to empty and also matches every name.
                if (charSequence == null || charSequence.length() == 0) {
                    tempList.addAll(MacroCalendarCountries);
                } else {
                    String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (MacroCalendarCountryFilterItem item: MacroCalendarCountries) {
                        if  (item.CalendarCountryName.toLowerCase().contains(filterPattern)) {
                            tempList.add(item);

                        }
                    }
                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();
                return filterResults;


            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after the background filtering pass. The list is refilled
                // in place, and null results leave it empty before the redraw.
                FilteredMacroCalendarCountries.clear();
                if (filterResults.values != null) {
                    FilteredMacroCalendarCountries.addAll((List) filterResults.values);
                }
                notifyDataSetChanged();
            }

        };

        return nameFilter;
    }
}
