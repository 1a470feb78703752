/*
 * Pairs a calendar country id with its name as a filter choice; toString returns only the name, so
 * any toString-based display shows just that.
 */
package com.zenrelor.entities;

public class MacroCalendarCountryFilterItem {

    public Integer CalendarCountryId;
    public String CalendarCountryName;

    public MacroCalendarCountryFilterItem(Integer calendarCountryId, String calendarCountryName) {
        this.CalendarCountryId = calendarCountryId;
        this.CalendarCountryName = calendarCountryName;
    }

    // Override the toString() method to return the country name
    @Override
    public String toString() {
        return this.CalendarCountryName;
    }
}
