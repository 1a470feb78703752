/*
 * Links an event value id and a country code to a candle index and a time, plus a caller-supplied
 * IsAfterLastCandle flag. The constructor sets every field directly.
 */
package com.zenrelor.entities;

import java.util.Date;

public class MacroTitle {
    public Integer CalendarCountryEventValueId;
    public Integer CandleIndex;
    public String CountryCode;
    public Date Time;
    public boolean IsAfterLastCandle;

    public MacroTitle(
            Integer calendarCountryEventValueId,
            Integer candleIndex,
            String countryCode,
            Date time,
            boolean isAfterLastCandle) {
        this.CalendarCountryEventValueId = calendarCountryEventValueId;
        this.CandleIndex = candleIndex;
        this.CountryCode = countryCode;
        this.Time = time;
        this.IsAfterLastCandle = isAfterLastCandle;
    }
}
