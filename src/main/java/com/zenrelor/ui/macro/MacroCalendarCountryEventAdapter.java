/*
 * Supplies event suggestions beneath an AutoCompleteTextView, with each event name pre-wrapped to
 * the field's width. At construction the field is measured, and every name is split into
 * newline-separated lines sized for 12sp text. The wrapped items then become both the master list
 * and the filtered list. The name filter, the exact-name lookup and the row display all work on
 * these wrapped names. Rows alternate two background colors, and a click on a row's text records
 * it as SelectedItem and passes its event id to the fragment.
 */
package com.zenrelor.ui.macro;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenrelor.R;
import com.zenrelor.entities.MacroCalendarCountryEventFilterItem;
import com.zenrelor.entities.UserAuthorization;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class MacroCalendarCountryEventAdapter extends ArrayAdapter<MacroCalendarCountryEventFilterItem> implements Filterable
{
    private List<MacroCalendarCountryEventFilterItem> MacroCalendarEvents;
    private List<MacroCalendarCountryEventFilterItem> FilteredMacroCalendarEvents;
    private UserAuthorization Authorization;
    private MacroGraphFragment Fragment;
    private MacroGraphViewModel ViewModel;
    public MacroCalendarCountryEventFilterItem SelectedItem;
    private AutoCompleteTextView Container;

    public MacroCalendarCountryEventAdapter(@NonNull Context context, int resource, @NonNull List<MacroCalendarCountryEventFilterItem> objects, MacroGraphViewModel viewModel, MacroGraphFragment fragment, AutoCompleteTextView container, UserAuthorization authorization) {
        // The event suggestion layout is always passed here, regardless of the resource argument.
        super(context, R.layout.macro_graph_add_macro_event_item_suggestion, objects);
        // Container must be assigned before GetBrokenItems runs, because that method measures it.
        Container = container;
        List<MacroCalendarCountryEventFilterItem> byobjects = objects.stream().collect(Collectors.toList());
        List<MacroCalendarCountryEventFilterItem> brokenTextObjects = GetBrokenItems(byobjects);
        MacroCalendarEvents = brokenTextObjects.stream().collect(Collectors.toList());
        FilteredMacroCalendarEvents = brokenTextObjects.stream().collect(Collectors.toList());
        ViewModel = viewModel;
        Fragment = fragment;
        Authorization = authorization;
    }

    public void ClearReferences()
    {
        Fragment = null;
    }

    private List<MacroCalendarCountryEventFilterItem> GetBrokenItems(List<MacroCalendarCountryEventFilterItem> calendarCountryEventFilterItems)
    {
        // Zero specs mean unspecified size, so a desired width is available even before the field
        // is laid out; that single width is used for every item.
        Container.measure(0, 0); //must call measure!
        int width = Container.getMeasuredWidth(); //get width

        List<MacroCalendarCountryEventFilterItem> newList = new ArrayList<>();
        calendarCountryEventFilterItems.forEach(x->
        {
            String brokenText = breakTextIntoLines(x.CalendarCountryEventName, width, 12,getContext());
            // Each event is rebuilt as a new item carrying the wrapped name, and the input items
            // are left as they are.
            newList.add(new MacroCalendarCountryEventFilterItem(x.CalendarCountryEventId, x.CalendarCountryEventId, x.UnitOfMeasure, x.CountryCode, brokenText));
        });

        return newList;
    }

    private static String breakTextIntoLines(String text, int maxWidth, float textSize, Context context) {
        Paint paint = new Paint();
        // Converts 12sp to pixels for this display, so measured widths match the on-screen text
        // size.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));

        List<String> lines = new ArrayList<>();
        int startIndex = 0;
        while (startIndex < text.length()) {
            // breakText returns how many characters from startIndex fit within maxWidth. Forcing
            // at least 1 keeps the loop advancing when nothing fits, for example at zero width.
            int breakIndex = Math.max(paint.breakText(text, startIndex, text.length(), true, maxWidth, null), 1);
            int skip = 0;

            if (startIndex + breakIndex < text.length()) {
                // The search runs backward from the first character that did not fit, so a space
                // right at the cut also counts. A single word wider than the line has no such
                // space and is cut mid-word. Example: with 'Core CPI YoY' and 7 characters
                // fitting, the search finds the space at 4, giving 'Core', and the next line
                // resumes at 5.
                int lastSpaceIndex = text.lastIndexOf(' ', startIndex + breakIndex);
                if (lastSpaceIndex > startIndex) {
                    breakIndex = lastSpaceIndex - startIndex;
                    skip = 1;
                }
            }
            lines.add(text.substring(startIndex, startIndex + breakIndex));
            startIndex += breakIndex + skip; // skip the space only when the line ended at one
        }

        // Empty text yields an empty string. Continuing the example, 'CPI YoY' fits whole, giving
        // 'Core\nCPI YoY'.
        return TextUtils.join("\n", lines);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        MacroCalendarCountryEventFilterItem calendarCountryEventFilterItem = getItem(position);

        if(convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.macro_graph_add_macro_event_item_suggestion, parent, false);
        }
        TextView textView =  convertView.findViewById(R.id.macroGraphAddMacroEventItemTextView);

        // Parity follows the position in the filtered list, so the stripes match the display order
        // after filtering. The color is set on every bind because recycled rows keep their old
        // color.
        if(position%2 == 0)
        {
            textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.macro_graph_filter_item_background_1));
        }
        else
        {
            textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.macro_graph_filter_item_background_2));
        }

        // A new listener per bind captures the item now at this position, not whatever a recycled
        // row showed earlier.
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SelectedItem = calendarCountryEventFilterItem;
                Fragment.SelectEventItem(calendarCountryEventFilterItem.CalendarCountryEventId);
            }
        });
        // Lets ArrayAdapter bind the item's text into the reused view; the returned view is the
        // same object.
        super.getView(position, convertView, parent);
        return convertView;
    }

    public boolean IsValid(String name)
    {
        // Matching is exact against the wrapped names, so a wrapped event validates only with the
        // same line breaks, for example 'Core\nCPI YoY' but not 'Core CPI YoY'.
        return MacroCalendarEvents.stream().filter(x -> x.CalendarCountryEventName.equals(name)).count() > 0;
    }

    public void SetMacroCalendarCountryEventFilterItem(String name)
    {
        // Empty text clears the selection; name must not be null. An unknown name leaves
        // SelectedItem as it was, and no previous selection is kept here.
        if(name.equals(""))
        {
            SelectedItem = null;
        }
        else
        {
            if(IsValid(name))
            {
                // When names are duplicated, the first match in the master list wins.
                Optional<MacroCalendarCountryEventFilterItem> item = MacroCalendarEvents.stream().filter(x -> x.CalendarCountryEventName.equals(name)).findFirst();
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
        return FilteredMacroCalendarEvents.size();
    }

    @Nullable
    @Override
    public MacroCalendarCountryEventFilterItem getItem(int position)
    {
        return FilteredMacroCalendarEvents.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions in the filtered list, so they shift whenever the filter changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Rows report disabled, so selection happens only through the text view's click listener.
        return false;
    }

    @Override
    public android.widget.Filter getFilter() {
        android.widget.Filter nameFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<MacroCalendarCountryEventFilterItem> tempList=new ArrayList<MacroCalendarCountryEventFilterItem>();
                // Null or empty text keeps every event.
                if (charSequence == null || charSequence.length() == 0) {
                    tempList.addAll(MacroCalendarEvents);
                } else {
                    // Lower-cased, trimmed substring test on the wrapped names. A pattern that
                    // spans a wrap point where a space became '\n', such as 'core cpi' against
                    // 'Core\nCPI YoY', does not match.
                    String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (MacroCalendarCountryEventFilterItem item: MacroCalendarEvents) {
                        if  (item.CalendarCountryEventName.toLowerCase().contains(filterPattern)) {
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
                // Runs on the UI thread. The shown list is refilled in place, and null results
                // leave it empty before the redraw.
                FilteredMacroCalendarEvents.clear();
                if (filterResults.values != null) {
                    FilteredMacroCalendarEvents.addAll((List) filterResults.values);
                }
                notifyDataSetChanged();
            }

        };

        return nameFilter;
    }
}
