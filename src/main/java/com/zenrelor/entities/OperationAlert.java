/*
 * Records one alert by name, time and trading timeframe, and on construction derives how many
 * minutes and whole candles of that timeframe have passed since it. The string constructor parses
 * a yyyyMMddHHmm text in the device's default time zone. Both constructors then call
 * SetCandlesCount, whose results stay fixed until it is called again.
 */
package com.zenrelor.entities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;

public class OperationAlert {

    public String AlertName;
    public Date AlertDateTimeUTC;
    public String AlertDateTimeUTCString;
    public Integer CandlesCount;
    public String TradingTimeframe;
    public int ElapsedMinutes;

    public OperationAlert(String alertName, Date alertDateTimeUTC, String tradingTimeframe) {
        AlertName = alertName;
        AlertDateTimeUTC = alertDateTimeUTC;
        TradingTimeframe = tradingTimeframe;
        SetCandlesCount();
    }

    public OperationAlert(String alertName, String alertDateTimeUTCString, String tradingTimeframe) throws ParseException {
        AlertName = alertName;
        AlertDateTimeUTC = new SimpleDateFormat("yyyyMMddHHmm").parse(alertDateTimeUTCString);
        AlertDateTimeUTCString = alertDateTimeUTCString;
        TradingTimeframe = tradingTimeframe;
        SetCandlesCount();
    }

    public void SetCandlesCount() {
        var now = ZonedDateTime.now().withZoneSameInstant(ZoneId.of("UTC"));
        var calendar = Calendar.getInstance();
        // Copies the current UTC wall-clock fields into a default-zone Calendar, so now1 reads UTC
        // time as if it were local, matching how the string constructor parses alert times; the
        // Calendar keeps the current milliseconds.
        calendar.set(now.getYear(), now.getMonthValue() - 1, now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond());
        var now1 = calendar.getTime();
        var startTime = AlertDateTimeUTC;
        var diff = now1.getTime() - startTime.getTime();
        ElapsedMinutes = (int) (diff / (60 * 1000));
        int baseMinutes = 0;
        // A null TradingTimeframe makes this switch throw NullPointerException, and any unlisted
        // value counts one minute per candle. Example: an alert 30 minutes old on "15" gives 30 /
        // 15 = 2 candles; a future alert gives negative counts.
        switch (TradingTimeframe) {
            case "1":
                baseMinutes = 1;
                break;
            case "5":
                baseMinutes = 5;
                break;
            case "15":
                baseMinutes = 15;
                break;
            case "60":
                baseMinutes = 60;
                break;
            case "240":
                baseMinutes = 240;
                break;
            case "D":
                baseMinutes = 1440;
                break;
            default:
                baseMinutes = 1;
        }
        CandlesCount = ElapsedMinutes / baseMinutes;
    }

}
