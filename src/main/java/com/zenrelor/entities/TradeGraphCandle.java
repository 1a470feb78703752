/*
 * Holds one candle on the chart. The constructor takes its UTC start time, high and low shadows,
 * open, close and spread. Overlays are attached later: two EMA values, value-area low, POC and
 * high, macro events, patterns, alerts and automated signals.
 */
package com.zenrelor.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TradeGraphCandle {
    /**
     * Visible is a boxed Boolean that defaults to true. Unlike the primitive flags, it can hold
     * null.
     */
    public Boolean Visible = true;
    public float OpenPrice = 0;
    public boolean UseOpenPriceInsteadOfClose = false;

    public float Ema1 = 0;
    public float Ema2 = 0;

    /**
     * VAL, POC and VAH default to 0, so a zero does not show whether they were filled. POCInfosSet
     * does, and MacroInfosSet does the same for the macro list.
     */
    public float VAL = 0;
    public float POC = 0;
    public float VAH = 0;
    public boolean POCInfosSet = false;

    public List<TradeGraphCandleMacroInfo> TradeGraphCandleMacroInfos = new ArrayList<>();
    public boolean MacroInfosSet = false;

    public Date StartCandleDateTimeUTC;
    public float ShadowHigh;
    public float ShadowLow;
    public float Open;
    public float Close;
    public float Spread;

    public List<PatternFractal> PatternFractals;
    public List<PatternTestaSpalle> PatternTestaSpalles;
    public List<PatternEngulfing> PatternEnfulfings;

    public List<AlertEngulfing> AlertEngulfings;
    public List<AlertGeneric> AlertGenerics;
    public List<AlertTestaSpalle> AlertTestaSpalles;

    public List<AutomatedSignalGeneric> AutomatedSignals;

    /**
     * The prices are stored as given, with no ordering check between high, low, open and close.
     * Every pattern, alert and signal list starts empty, never null.
     */
    public TradeGraphCandle(Date startCandleDateTimeUTC,
                            float shadowHigh,
                            float shadowLow,
                            float open,
                            float close,
                            float spread) {
        StartCandleDateTimeUTC = startCandleDateTimeUTC;
        ShadowHigh = shadowHigh;
        ShadowLow = shadowLow;
        Open = open;
        Close = close;
        Spread = spread;

        PatternFractals = new ArrayList<>();
        PatternTestaSpalles = new ArrayList<>();
        PatternEnfulfings = new ArrayList<>();

        AlertEngulfings = new ArrayList<>();
        AlertGenerics = new ArrayList<>();
        AlertTestaSpalles = new ArrayList<>();

        AutomatedSignals = new ArrayList<>();
    }
}
