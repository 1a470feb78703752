/*
 * Describes one event's graph series: event id, name, unit, country and its points. Points starts
 * as an empty list, SelectedCalendarCountryEventValueId stays null and
 * IsSelectedForTradeGraphFocus stays false until callers set them.
 */
package com.zenrelor.entities;

import java.util.ArrayList;
import java.util.List;

public class MacroGraphSeries {

    public Integer CalendarCountryEventId;
    public String MacroName;
    public String UnitOfMeasure;
    public String CountryCode;
    public Integer SelectedCalendarCountryEventValueId;
    public boolean IsSelectedForTradeGraphFocus = false;
    public List<MacroGraphPoint> Points = new ArrayList<>();

    public MacroGraphSeries(Integer calendarCountryEventId,
                            String macroName,
                            String unitOfMeasure,
                            String countryCode) {
        this.CalendarCountryEventId = calendarCountryEventId;
        this.MacroName = macroName;
        this.UnitOfMeasure = unitOfMeasure;
        this.CountryCode = countryCode;
    }


}
