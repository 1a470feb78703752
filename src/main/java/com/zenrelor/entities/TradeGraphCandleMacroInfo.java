/*
 * Links a candle to one macro calendar event by its id, country code and UTC time. IsAfterCandle
 * starts false, and the constructor never changes it.
 */
package com.zenrelor.entities;

import java.util.Date;

public class TradeGraphCandleMacroInfo {
    public String MacroCountryCode;
    public Integer MacroCalendarCountryEventValueId;
    public Boolean IsAfterCandle;
    public Date MacroTimeUTC;

    public TradeGraphCandleMacroInfo(Integer calendarCountryEventValueId, String countryCode, Date time) {
        IsAfterCandle = false;

        MacroCountryCode = countryCode;
        MacroCalendarCountryEventValueId = calendarCountryEventValueId;
        MacroTimeUTC = time;
    }
}
