/*
 * Pairs a calendar event with its country id, country code and unit so it can serve as a filter
 * choice; toString yields only the event name.
 */
package com.zenrelor.entities;

public class MacroCalendarCountryEventFilterItem {
    public Integer CalendarCountryId;
    public String CountryCode;
    public String UnitOfMeasure;
    public Integer CalendarCountryEventId;
    public String CalendarCountryEventName;

    /**
     * Argument order differs from field order: unitOfMeasure comes before countryCode, and both
     * are strings, so a swap still compiles.
     */
    public MacroCalendarCountryEventFilterItem(Integer calendarCountryEventId, Integer calendarCountryId, String unitOfMeasure, String countryCode, String calendarCountryEventName) {
        this.CalendarCountryEventId = calendarCountryEventId;
        this.UnitOfMeasure = unitOfMeasure;
        this.CalendarCountryId = calendarCountryId;
        this.CalendarCountryEventName = calendarCountryEventName;
        this.CountryCode = countryCode;
    }

    // Override the toString() method to return the event name
    @Override
    public String toString() {
        return this.CalendarCountryEventName;
    }
}
