/*
 * Static helpers that parse and format dates with patterns, convert wall-clock times and HHmm
 * strings between UTC and the JVM default zone, find local midnights and month starts, add days or
 * years, and measure differences and zone offsets. The class keeps no state, and formatters are
 * created per call. Most results depend on the default time zone and locale at call time, and
 * several read the current clock, so the same input can give different results across a
 * daylight-saving change.
 */
package com.zenrelor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * The text is read as a UTC wall-clock time, and moving it to the default zone keeps the same
     * instant, so the Date's epoch value does not depend on the default zone. Parsing throws
     * DateTimeParseException when the text does not fit, and the pattern must give both date and
     * time fields.
     */
    public static Date GetLocalDateTimeFromUtcString(String dateString, String pattern) {
        // Parse as LocalDateTime (assumes it's in UTC)
        LocalDateTime utcDateTime = LocalDateTime.parse(dateString, DateTimeFormatter.ofPattern(pattern));

        // Assign UTC zone
        ZonedDateTime utcZoned = utcDateTime.atZone(ZoneId.of("UTC"));

        // Convert to system local time zone
        ZonedDateTime localTime = utcZoned.withZoneSameInstant(ZoneId.systemDefault());

        // Convert to java.util.Date
        return Date.from(localTime.toInstant());
    }

    /**
     * The result is positive when endDate is later and negative when it is earlier; each
     * Calendar's own zone does not matter because both are compared as epoch milliseconds.
     */
    public static long GetDiffInMilliseconds(Calendar startDate, Calendar endDate) {

        long startMillis = startDate.getTimeInMillis();
        long endMillis = endDate.getTimeInMillis();

        return endMillis - startMillis;
    }

    /**
     * This uses the default locale and zone, and throws ParseException when the start of the text
     * does not match the format.
     */
    public static Date GetDateFromString(String dateString, String format) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.parse(dateString);
    }

    public static String GetStringFromDate(Date d, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(d);
    }

    /**
     * Counts whole 24-hour spans and truncates toward zero, so 36 hours gives 1 and minus 36 hours
     * gives -1. A 23-hour local day across a DST change gives 0.
     */
    public static Long GetNumberOfDaysBetweenDates(Date dateOne, Date dateTwo) {
        return (dateTwo.getTime() - dateOne.getTime())
                / (1000 * 60 * 60 * 24);
    }

    /**
     * Formats in the default zone and locale.
     */
    public static String FormatDateTime(Date date, String format) {
        SimpleDateFormat s = new SimpleDateFormat(format, Locale.getDefault());
        return s.format(date);
    }

    /**
     * withZone is needed because an Instant has no date fields of its own; the same Date prints
     * 10:00 for UTC and 12:00 for a +02:00 zone.
     */
    public static String FormatDateTime(Date date, String pattern, ZoneId timeZone) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern).withZone(timeZone);
        Instant instant = date.toInstant();
        return formatter.format(instant);
    }

    /**
     * Returns the default zone's offset at this moment, such as 7200 for +02:00 or -18000 for
     * -05:00, so the value changes when daylight saving starts or ends.
     */
    public static int GetTotalSecondsBetweenLocalAndUtc() {

        TimeZone timeZone = TimeZone.getDefault();
        ZonedDateTime zonedDateTime = ZonedDateTime.now(ZoneId.of(timeZone.getID()));
        ZoneOffset localOffsetNow = zonedDateTime.getOffset();
        return localOffsetNow.getTotalSeconds();
    }

    /**
     * The date's fields are read in the default zone, taken as Europe/Nicosia wall time, and lose
     * their seconds. An offset of +03:00 now and +02:00 at that date gives 10800 - 7200 = 3600,
     * and the same offset gives 0.
     */
    public static int GetRefBrokerPastDateUtcOffsetDiffComparedToNow(Date date) {

        ZoneId greeceZone = ZoneId.of("Europe/Nicosia");
        ZonedDateTime greeceNow = ZonedDateTime.now(greeceZone);
        ZoneOffset utcOffsetNow = greeceNow.getOffset();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        LocalDateTime dateOneDateTime = LocalDateTime.of(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, // Calendar months are 0-based
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE)
        );
        ZonedDateTime dateOneGreece = dateOneDateTime.atZone(greeceZone);
        ZoneOffset utcOffsetDateOne = dateOneGreece.getOffset();

        int offsetDiffSeconds = utcOffsetNow.getTotalSeconds() - utcOffsetDateOne.getTotalSeconds();
        return offsetDiffSeconds;
    }

    /**
     * Gives the same offset as GetTotalSecondsBetweenLocalAndUtc, but as a ZoneOffset.
     */
    public static ZoneOffset GetOffsetBetweenLocalAndUtc() {

        TimeZone timeZone = TimeZone.getDefault();
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(timeZone.getID()));
        ZoneOffset localOffset = now.getOffset();
        return localOffset;
    }

    /**
     * In a +02:00 zone, today's local midnight is 22:00 UTC of the previous day.
     */
    public static Date GetLocalMidnightInUtc() {

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(tz);

        // Set to midnight in local timezone
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Get UTC timestamp from local midnight
        long utcEpochMillis = cal.getTimeInMillis();
        Date utcDate = new Date(utcEpochMillis);
        return utcDate;
    }

    /**
     * Keeps the year and month and sets 00:00:00.000 on day 1 in the default zone.
     */
    public static Date GetDateFirstDayOfMonth(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date firstDayOfMonth = cal.getTime();
        return firstDayOfMonth;
    }



    /**
     * atStartOfDay gives the first valid time when midnight falls in a DST gap.
     */
    public static Date GetLocalMidnightInUtcFromUtcDate(Date utcDate) {
        // Convert the UTC Date to Instant
        Instant instant = utcDate.toInstant();

        // Convert Instant to ZonedDateTime in the system's default time zone
        ZoneId localZone = ZoneId.systemDefault();
        ZonedDateTime localZonedDateTime = instant.atZone(localZone);

        // Get midnight in local timezone
        ZonedDateTime localMidnight = localZonedDateTime.toLocalDate().atStartOfDay(localZone);

        // Convert back to Instant
        Instant localMidnightInstant = localMidnight.toInstant();

        // Convert the local midnight Instant back to a Date (UTC value, local midnight)
        Date localMidnightInUtc = Date.from(localMidnightInstant);

        return localMidnightInUtc;
    }

    public static Date GetLocalMidnightInUtcFromLocalDate(LocalDate todayAsLocal) {
        ZoneId localZone = ZoneId.of(TimeZone.getDefault().getID());

        // Midnight for local date: start of day in local time zone
        ZonedDateTime localMidnight = todayAsLocal.atStartOfDay(localZone);

        // Convert to Instant (UTC time)
        Instant localMidnightUtcInstant = localMidnight.toInstant();

        // Create java.util.Date holding UTC instant (which represents local midnight)
        Date localMidnightUtcDate = Date.from(localMidnightUtcInstant);
        return localMidnightUtcDate;
    }

    /**
     * Calendar.add keeps the wall-clock time across DST changes, so the result can be 23 or 25
     * hours away; a negative count goes back.
     */
    public static Date AddDaysToDateTime(Date date, int days) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        Date datePlusDays = cal.getTime();
        return datePlusDays;
    }

    /**
     * Calendar.add clamps a day that cannot exist, so February 29 plus one year gives February 28.
     */
    public static Date AddYearsToDateTime(Date date, int years) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, years);
        Date datePlusYears = cal.getTime();
        return datePlusYears;
    }

    /**
     * Today's date picks the offset, and a change of day is dropped, so UTC 23:30 in a +02:00 zone
     * gives {1, 30}. Out-of-range values throw DateTimeException.
     */
    public static int[] GetLocalTimeVariablesFromUtcTimeVariables(int utcHour, int utcMinute) {

        int[] result = new int[2];
        ZonedDateTime utcTime = ZonedDateTime.of(LocalDate.now(), LocalTime.of(utcHour, utcMinute), ZoneOffset.UTC);

        // Convert to local time zone
        ZonedDateTime localTime = utcTime.withZoneSameInstant(ZoneId.systemDefault());

        result[0] = localTime.getHour();
        result[1] = localTime.getMinute();
        return result;
    }

    /**
     * A local time inside a DST gap is moved forward by the length of the gap before it is
     * converted.
     */
    public static int[] GetUtcTimeVariablesFromLocalTimeVariables(int localHour, int localMinute) {

        int[] result = new int[2];
        ZonedDateTime localTime = ZonedDateTime.of(LocalDate.now(), LocalTime.of(localHour, localMinute), ZoneId.systemDefault());

        // Convert to UTC
        ZonedDateTime utcTime = localTime.withZoneSameInstant(ZoneOffset.UTC);

        result[0] = utcTime.getHour();
        result[1] = utcTime.getMinute();
        return result;
    }

    /**
     * Expects HHmm text: the first two characters are the hour and the rest the minute, so local
     * 0930 in a +02:00 zone gives 0730. Short text or non-digits throw.
     */
    public static String GetUtcTimeStringFromLocalTimeString(String time) {
        int[] vars = GetUtcTimeVariablesFromLocalTimeVariables(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2)));
        return String.format("%02d", vars[0]) +
                String.format("%02d", vars[1]);
    }

    /**
     * UTC 2330 in a +02:00 zone gives 0130.
     */
    public static String GetLocalTimeStringFromUtcTimeString(String time) {
        int[] vars = GetLocalTimeVariablesFromUtcTimeVariables(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2)));
        return String.format("%02d", vars[0]) + String.format("%02d", vars[1]);
    }
}
