/*
 * Holds one calendar event for a country: actual, previous and forecast values, UTC and local time
 * strings, importance, unit, type, two closure types and a few UI flags. One constructor fills
 * every data field, and the other fills only the ids, country, times and closure types.
 * SetBeforeAfterConstraints compares TimeLocal and AfterMacroClosureType with the device clock and
 * writes ShowBeforeConstraint and ShowAfterConstraint. Those two flags stay false until it runs,
 * and they reflect only the moment of the last call.
 */
package com.zenrelor.entities;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;

public class Macro {
    public String Name;
    public String Description;
    public String CalendarCountryCode;
    public Double ActualValue;
    public Double PrevValue;
    public Double ForecastValue;
    public Integer CalendarCountryEventValueId;
    public Integer CalendarCountryEventId;
    public String FullTimeUtc;
    public String TimeLocal;

    public Integer Importance;
    public String UnitOfMeasure;
    public String Type;
    public boolean ShowBeforeConstraint;
    public boolean ShowAfterConstraint;
    public Integer BeforeMacroClosureType;
    public Integer AfterMacroClosureType;

    /**
     * These three flags start false, and neither constructor nor any method here sets them.
     */
    public boolean IsFirstOfNextMacros = false;
    public boolean IsFirstOfPastMacros = false;
    public boolean DetailsVisible = false;

    public Integer NotificationMinutes;

    public Macro(Integer calendarCountryEventValueId,
                 Integer calendarCountryEventId,
                 String name,
                 String description,
                 String calendarCountryCode,
                 Double actualValue,
                 Double prevValue,
                 Double forecastValue,
                 String fullTimeUtc,
                 String timeLocal,
                 Integer importance,
                 String unitOfMeansure,
                 String type,
                 Integer beforeMacroClosureType,
                 Integer afterMacroClosureType,
                 Integer notificationMinutes
    ) {
        this.CalendarCountryEventId = calendarCountryEventId;
        this.CalendarCountryEventValueId = calendarCountryEventValueId;
        this.Name = name;
        this.Description = description;
        this.CalendarCountryCode = calendarCountryCode;
        this.ActualValue = actualValue;
        this.PrevValue = prevValue;
        this.ForecastValue = forecastValue;
        this.FullTimeUtc = fullTimeUtc;
        this.TimeLocal = timeLocal;
        this.Importance = importance;
        this.UnitOfMeasure = unitOfMeansure;
        this.Type = type;
        this.BeforeMacroClosureType = beforeMacroClosureType;
        this.AfterMacroClosureType = afterMacroClosureType;
        this.NotificationMinutes = notificationMinutes;
    }

    /**
     * Leaves CalendarCountryEventId, Name, Description, the three values, Importance,
     * UnitOfMeasure, Type and NotificationMinutes null.
     */
    public Macro(Integer calendarCountryEventValueId,
                 String calendarCountryCode,
                 String fullTimeUtc,
                 String timeLocal,
                 Integer beforeMacroClosureType,
                 Integer afterMacroClosureType
    ) {
        this.CalendarCountryEventValueId = calendarCountryEventValueId;
        this.CalendarCountryCode = calendarCountryCode;
        this.FullTimeUtc = fullTimeUtc;
        this.TimeLocal = timeLocal;
        this.BeforeMacroClosureType = beforeMacroClosureType;
        this.AfterMacroClosureType = afterMacroClosureType;
    }

    /**
     * Both flags start true for today or a later date and false for a past date; only today's date
     * goes through the time checks. For today, TimeLocal must be a non-null "HH:mm" string,
     * because the digit comparison and the substring split both rely on that layout.
     */
    public void SetBeforeAfterConstraints(LocalDate date) {
        boolean showBefore = !date.isBefore(LocalDate.now());
        boolean showAfter = !date.isBefore(LocalDate.now());
        String currentTime = String.format("%02d", LocalDateTime.now().getHour())
                + String.format("%02d", LocalDateTime.now().getMinute());

        if (date.equals(LocalDate.now())) {
            // Prefixing "1" to both sides gives comparable integers. TimeLocal "09:30" becomes
            // 10930 and a clock of 10:15 becomes 11015, so showBefore turns false; equal minutes
            // also give false.
            showBefore = showBefore
                    && (Integer.parseInt("1" + (this.TimeLocal.replace(":", "")))
                        > Integer.parseInt("1" + currentTime));
        }
        if (showAfter && date.equals(LocalDate.now())) {
            // Type 0 ends the after window at the event minute itself. AfterMacroClosureType must
            // not be null here because it is unboxed.
            if (this.AfterMacroClosureType == 0) {
                showAfter = Integer.parseInt("1" + (this.TimeLocal.replace(":", ""))) > Integer.parseInt("1" + currentTime);
            } else {
                Calendar cal = Calendar.getInstance();
                // Builds the event time on the given date in the default time zone; Calendar
                // months are zero-based, hence the minus one.
                cal.set(date.getYear(), date.getMonth().getValue() - 1, date.getDayOfMonth(), Integer.parseInt(TimeLocal.substring(0, 2)), Integer.parseInt(TimeLocal.substring(3)), 0);
                Date timeClosure = cal.getTime();
                // Types 1 to 4 move the closure 2 to 5 hours past the event, and any other value
                // leaves it at the event time. Calendar carries over into the next day, so an
                // event at 22:30 with type 2 closes at 01:30 the next day.
                switch (this.AfterMacroClosureType) {
                    case 1: timeClosure.setTime(timeClosure.getTime() + (1000 * 60 * 60 * 2)); break; // 2 hours after
                    case 2: timeClosure.setTime(timeClosure.getTime() + (1000 * 60 * 60 * 3)); break; // 3 hours after
                    case 3: timeClosure.setTime(timeClosure.getTime() + (1000 * 60 * 60 * 4)); break; // 4 hours after
                    case 4: timeClosure.setTime(timeClosure.getTime() + (1000 * 60 * 60 * 5)); break; // 5 hours after
                    default: break;
                }
                cal.setTime(timeClosure);
                LocalDateTime localDateTime = LocalDateTime.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0);
                // Seconds are dropped, so the window shuts exactly at the closure minute.
                showAfter = LocalDateTime.now().isBefore(localDateTime);
            }
        }
        ShowBeforeConstraint = showBefore;
        ShowAfterConstraint = showAfter;
    }


}
