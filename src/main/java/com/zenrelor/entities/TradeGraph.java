/*
 * Holds one chart for a symbol, broker account and timeframe. It keeps the candles, the support
 * and resistance lists, and flags recording which kinds of history have been applied to the
 * candles.
 */
package com.zenrelor.entities;

import java.util.ArrayList;
import java.util.List;

public class TradeGraph {
    public String Symbol;
    public String BrokerName;
    public String AccountNumber;
    public String Timeframe;

    public List<TradeGraphCandle> TradeGraphCandles;
    /**
     * Each of these ...HistorySet flags starts false. Nothing in this class sets them to true.
     */
    public boolean MacroInfosHistorySet;
    public boolean POCInfosHistorySet;
    public boolean PatternInfosHistorySet;
    public boolean AutomatedSignalInfosHistorySet;
    public boolean AlertInfosHistorySet;

    public List<Resistence> Resistences;
    public List<Support> Supports;
    public boolean ResistencesSet;
    public boolean SupportsSet;

    /**
     * The lists start empty rather than null, so callers can iterate or add without a null check.
     * The ...Set flags for supports and resistances also start false.
     */
    public TradeGraph(String symbol, String brokerName, String accountNumber, String timeframe) {
        TradeGraphCandles = new ArrayList<>();
        MacroInfosHistorySet = false;
        POCInfosHistorySet = false;
        PatternInfosHistorySet = false;
        AutomatedSignalInfosHistorySet = false;
        AlertInfosHistorySet = false;

        Resistences = new ArrayList<>();
        Supports = new ArrayList<>();
        ResistencesSet = false;
        SupportsSet = false;

        Symbol = symbol;
        BrokerName = brokerName;
        AccountNumber = accountNumber;
        Timeframe = timeframe;
    }
}
