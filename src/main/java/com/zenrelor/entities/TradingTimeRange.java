/*
 * Holds a symbol's time range as local and UTC start and end strings. The constructor without an
 * id leaves TradingTimeRangeId null and sets IsChanged, while the one with an id leaves IsChanged
 * false.
 */
package com.zenrelor.entities;

public class TradingTimeRange {
    public Integer TradingTimeRangeId;
    public String TimeFrom;
    public String TimeTo;
    public String TimeFromUtc;
    public String TimeToUtc;
    public boolean IsChanged = false;
    public String Symbol;

    //Used for already saved
    public TradingTimeRange(Integer tradingTimeRangeId, String timeFrom, String timeTo, String timeFromUtc, String timeToUtc, String symbol){
        TradingTimeRangeId = tradingTimeRangeId;
        TimeFrom = timeFrom;
        TimeTo = timeTo;
        TimeFromUtc = timeFromUtc;
        TimeToUtc = timeToUtc;
        Symbol = symbol;
    }

    //Used for new
    public TradingTimeRange(String timeFrom, String timeTo, String timeFromUtc, String timeToUtc, String symbol){
        TimeFrom = timeFrom;
        TimeTo = timeTo;
        TimeFromUtc = timeFromUtc;
        TimeToUtc = timeToUtc;
        IsChanged = true;
        Symbol = symbol;
    }


}
