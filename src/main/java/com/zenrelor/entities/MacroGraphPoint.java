package com.zenrelor.entities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Point on a macro graph. Both graph index fields stay null after construction.
 */
public class MacroGraphPoint {
    public Date FullTimeUtc;
    public String FullTimeUtcString;
    public Integer ActualValueGraphXIndex;
    public Integer ForecastValueGraphXIndex;
    public Integer CalendarCountryEventValueId;
    public Double ActualValue;
    public Double ForecastValue;

    public MacroGraphPoint(
            Integer calendarCountryEventValueId,
            String fullTimeUtc,
            Double actualValue,
            Double forecastValue) throws ParseException {
        // fullTimeUtc must be 14 digits in yyyyMMddHHmmss form, or parse throws ParseException.
        // The formatter is set to UTC, so it parses the same way whatever the device's time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.CalendarCountryEventValueId = calendarCountryEventValueId;
        this.FullTimeUtc = fmt.parse(fullTimeUtc);
        this.FullTimeUtcString = fullTimeUtc;
        this.ActualValue = actualValue;
        this.ForecastValue = forecastValue;
    }


}
