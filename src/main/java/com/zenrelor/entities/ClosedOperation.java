/*
 * Record of one closed trading operation and its position group, built from raw values where five
 * timestamps arrive as yyyyMMddHHmmss strings and are parsed into Date fields, and the partial
 * flag arrives as a string. Numbers pass through unchanged. ClosedOperationLogs starts empty and
 * DetailsVisible false, and the constructor touches neither.
 */
package com.zenrelor.entities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClosedOperation {
    public String Symbol;
    public String PositionType;
    public String GroupId;
    public Integer GroupPositionCount;
    public Double Volume;
    public Date OpenDateTimeUTC;
    public Date CloseDateTimeUTC;
    public Double ProfitPip;
    public Double ProfitEur;
    public Double MinStopLossGapPip;
    public Double AvgStopLossGapPip;
    public Double MaxStopLossGapPip;
    public Double MaxDrawDownPip;
    public Date MaxDrawDownPipDateTimeUTC;
    public Double StopLossGapEur;
    public Double MaxDrawDownEur;
    public Date MaxDrawDownEurDateTimeUTC;
    public Double MinTakeProfitGapPip;
    public Double AvgTakeProfitGapPip;
    public Double MaxTakeProfitGapPip;
    public Double MaxProfitPip;
    public Date MaxProfitPipDateTimeUTC;
    public Double TakeProfitGapEur;
    public Double MaxProfitEur;
    public Date MaxProfitEurDateTimeUTC;
    /**
     * The three RRR values are stored as given; none is computed from the gap or profit fields
     * here.
     */
    public Double RRRForecast;
    public Double RRRActual;
    public Double RRRAverage;
    public Double SuggestedSLPip;
    public Double SuggestedTPPip;
    public Double SuggestedTPMinPip;
    /**
     * Counts are stored as given; nothing checks that PositionLoss plus PositionProfit equals
     * PositionCount.
     */
    public Integer PositionCount;
    public Integer PositionLoss;
    public Integer PositionProfit;
    /**
     * True only when the constructor received exactly the string "1".
     */
    public Boolean IsPartial;
    public Boolean IsSimulated;

    /**
     * Starts false and is not set by any constructor argument.
     */
    public Boolean DetailsVisible = false;
    /**
     * Starts empty rather than null, so entries can be added without a null check; the constructor
     * adds none.
     */
    public List<ClosedOperationLog> ClosedOperationLogs = new ArrayList<>();

    /**
     * Arguments are positional and many share a type, so swapping two Double or String arguments
     * still compiles; their order matches the field order above. Every timestamp string and
     * isPartial must be non-null and well formed, otherwise construction throws.
     */
    public ClosedOperation(String symbol,
                           String positionType,
                           String groupId,
                           Integer groupPositionCount,
                           Double volume,
                           String openDateTimeUTC,
                           String closeDateTimeUTC,
                           Double profitPip,
                           Double profitEur,
                           Double minStopLossGapPip,
                           Double avgStopLossGapPip,
                           Double maxStopLossGapPip,
                           Double maxDrawDownPip,
                           String maxDrawDownPipDateTimeUTC,
                           Double stopLossGapEur,
                           Double maxDrawDownEur,
                           String maxDrawDownEurDateTimeUTC,
                           Double minTakeProfitGapPip,
                           Double avgTakeProfitGapPip,
                           Double maxTakeProfitGapPip,
                           Double maxProfitPip,
                           String maxProfitPipDateTimeUTC,
                           Double takeProfitGapEur,
                           Double maxProfitEur,
                           String maxProfitEurDateTimeUTC,
                           Double rrrForecast,
                           Double rrrActual,
                           Double rrrAverage,
                           Double suggestedSLPip,
                           Double suggestedTPPip,
                           Double suggestedTPMinPip,
                           Integer positionCount,
                           Integer positionLoss,
                           Integer positionProfit,
                           String isPartial,
                           Boolean isSimulated)
    {
        // One Calendar is reused for all five timestamps. Each set() overwrites year through
        // second and getTime() returns a new Date, so earlier values stay intact. Fields are read
        // in the default time zone, and the millisecond is cleared once so every Date holds whole
        // seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        // Plain values are stored as given, including null; only the timestamp strings and
        // isPartial are dereferenced.
        this. Symbol = symbol;
        this. PositionType = positionType;
        this. GroupId = groupId;
        this. GroupPositionCount = groupPositionCount;
        this. Volume = volume;

        // Reads fixed positions: chars 0-3 year, 4-5 month, 6-7 day, 8-9 hour, 10-11 minute, and
        // everything from 12 on as seconds. The month is reduced by one because Calendar months
        // count from 0, so "01" becomes Calendar.JANUARY. Fewer than 12 characters throws
        // StringIndexOutOfBoundsException, exactly 12 leaves an empty seconds part and throws
        // NumberFormatException, and null throws NullPointerException. Out-of-range values such as
        // month 13 are not rejected; the lenient default Calendar rolls them into the next unit.
        calendar.set(Integer.parseInt(openDateTimeUTC.substring(0, 4)), Integer.parseInt(openDateTimeUTC.substring(4, 6)) - 1,
                Integer.parseInt(openDateTimeUTC.substring(6, 8)), Integer.parseInt(openDateTimeUTC.substring(8, 10)),
                Integer.parseInt(openDateTimeUTC.substring(10, 12)), Integer.parseInt(openDateTimeUTC.substring(12)));
        this.OpenDateTimeUTC = calendar.getTime();

        // Same layout and failure rules as the open timestamp; the three later blocks follow them
        // too.
        calendar.set(Integer.parseInt(closeDateTimeUTC.substring(0, 4)), Integer.parseInt(closeDateTimeUTC.substring(4, 6)) - 1,
                Integer.parseInt(closeDateTimeUTC.substring(6, 8)), Integer.parseInt(closeDateTimeUTC.substring(8, 10)),
                Integer.parseInt(closeDateTimeUTC.substring(10, 12)), Integer.parseInt(closeDateTimeUTC.substring(12)));
        // Open and close are parsed independently, so nothing here checks that close falls after
        // open.
        this.CloseDateTimeUTC = calendar.getTime();

        this. ProfitPip = profitPip;
        this. ProfitEur = profitEur;
        this. MinStopLossGapPip = minStopLossGapPip;
        this. AvgStopLossGapPip = avgStopLossGapPip;
        this. MaxStopLossGapPip = maxStopLossGapPip;
        this. MaxDrawDownPip = maxDrawDownPip;

        calendar.set(Integer.parseInt(maxDrawDownPipDateTimeUTC.substring(0, 4)), Integer.parseInt(maxDrawDownPipDateTimeUTC.substring(4, 6)) - 1,
                Integer.parseInt(maxDrawDownPipDateTimeUTC.substring(6, 8)), Integer.parseInt(maxDrawDownPipDateTimeUTC.substring(8, 10)),
                Integer.parseInt(maxDrawDownPipDateTimeUTC.substring(10, 12)), Integer.parseInt(maxDrawDownPipDateTimeUTC.substring(12)));
        this.MaxDrawDownPipDateTimeUTC = calendar.getTime();

        this. StopLossGapEur = stopLossGapEur;
        this. MaxDrawDownEur = maxDrawDownEur;

        calendar.set(Integer.parseInt(maxDrawDownEurDateTimeUTC.substring(0, 4)), Integer.parseInt(maxDrawDownEurDateTimeUTC.substring(4, 6)) - 1,
                Integer.parseInt(maxDrawDownEurDateTimeUTC.substring(6, 8)), Integer.parseInt(maxDrawDownEurDateTimeUTC.substring(8, 10)),
                Integer.parseInt(maxDrawDownEurDateTimeUTC.substring(10, 12)), Integer.parseInt(maxDrawDownEurDateTimeUTC.substring(12)));
        this.MaxDrawDownEurDateTimeUTC = calendar.getTime();

        this. MinTakeProfitGapPip = minTakeProfitGapPip;
        this. AvgTakeProfitGapPip = avgTakeProfitGapPip;
        this. MaxTakeProfitGapPip = maxTakeProfitGapPip;
        this. MaxProfitPip = maxProfitPip;

        calendar.set(Integer.parseInt(maxProfitPipDateTimeUTC.substring(0, 4)), Integer.parseInt(maxProfitPipDateTimeUTC.substring(4, 6)) - 1,
                Integer.parseInt(maxProfitPipDateTimeUTC.substring(6, 8)), Integer.parseInt(maxProfitPipDateTimeUTC.substring(8, 10)),
                Integer.parseInt(maxProfitPipDateTimeUTC.substring(10, 12)), Integer.parseInt(maxProfitPipDateTimeUTC.substring(12)));
        this.MaxProfitPipDateTimeUTC = calendar.getTime();

        this. TakeProfitGapEur = takeProfitGapEur;
        this. MaxProfitEur = maxProfitEur;

        calendar.set(Integer.parseInt(maxProfitEurDateTimeUTC.substring(0, 4)), Integer.parseInt(maxProfitEurDateTimeUTC.substring(4, 6)) - 1,
                Integer.parseInt(maxProfitEurDateTimeUTC.substring(6, 8)), Integer.parseInt(maxProfitEurDateTimeUTC.substring(8, 10)),
                Integer.parseInt(maxProfitEurDateTimeUTC.substring(10, 12)), Integer.parseInt(maxProfitEurDateTimeUTC.substring(12)));
        this.MaxProfitEurDateTimeUTC = calendar.getTime();

        this. RRRForecast = rrrForecast;
        this. RRRActual = rrrActual;
        this. RRRAverage = rrrAverage;
        this. SuggestedSLPip = suggestedSLPip;
        this. SuggestedTPPip = suggestedTPPip;
        this. SuggestedTPMinPip = suggestedTPMinPip;
        this. PositionCount = positionCount;
        this. PositionLoss = positionLoss;
        this. PositionProfit = positionProfit;
        // Only exactly "1" gives true; "0", "true", "01" or " 1" give false, and a null string
        // throws NullPointerException, unlike isSimulated, which is stored as given and may be
        // null.
        this. IsPartial = isPartial.equals("1");
        this. IsSimulated = isSimulated;
    }
}
