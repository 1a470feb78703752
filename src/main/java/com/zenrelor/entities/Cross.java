/*
 * Per-symbol state and statistics: suggestions, averages and maxima for drawdown and profit,
 * position counts, current-day figures, market and enablement flags, and lists of signals, macros
 * and trading time ranges. The constructor copies its statistics and gives fresh empty Signals and
 * Macros lists. The display flags start false and TradingTimeRanges empty, while
 * CumulativeProfitTrend, AverageRRRTrend and ShownMacroMissingTime stay null until assigned.
 */
package com.zenrelor.entities;

import java.util.ArrayList;
import java.util.List;

public class Cross {
    /**
     * The null default is overwritten by the constructor, so Symbol is null only when null is
     * passed.
     */
    public String Symbol = null;
    public Boolean ToBeUpdated;
    public String SuggestedTrend;
    public boolean IsSimulated;
    public boolean IsEnabledManualSignal;
    public boolean MarketOpen;
    public String TradingAccountTrend;
    public String TradingAccountSymbol;
    /**
     * Suggested gaps and statistics are boxed, so any of them may be null when the caller passes
     * null.
     */
    public Double SuggestedStopLossGapPip;
    public Double SuggestedTakeProfitGapPip;
    public Double SuggestedMinProfitGapPip;
    public Integer AverageElapsedLossSeconds;
    public Integer AverageElapsedProfitSeconds;
    public Integer AverageElapsedTotSeconds;
    public Double AverageDrawDownPip;
    public Double AverageDrawDownEur;
    public Double MaxDrawDownPip;
    public Double MaxDrawDownEur;
    public Double AverageProfitPip;
    public Double AverageProfitEur;
    public Double MaxProfitPip;
    public Double MaxProfitEur;
    public Integer PositionCount;
    public Integer PositionLoss;
    public Integer PositionProfit;
    public Double TotalProfit;
    public Double AverageSize;
    public Double AverageRRR;
    public Double WinRate;
    public Double CurrentDayProfit;
    public Integer CurrentDayPositionCount;
    public Integer OpenPositionCount;
    public boolean IsEnabled;
    public List<Signal> Signals;
    public List<Macro> Macros;

    /**
     * Display and lock flags start false and no constructor argument sets them.
     */
    public Boolean LockedByMacro = false;
    public Boolean TrendRequestInProgress = false;
    public Boolean DetailsVisible = false;
    public Boolean TimeRangesVisible = false;

    public List<TradingTimeRange> TradingTimeRanges = new ArrayList<>();
    public List<Double> CumulativeProfitTrend;
    public List<Double> AverageRRRTrend;

    public String ShownMacroMissingTime;

    /**
     * Argument order differs from field order: the counts come last, with openPositionCount before
     * positionCount, positionLoss and positionProfit, and totalProfit follows maxProfitEur. Many
     * arguments share a type, so a swapped pair compiles without error.
     */
    public Cross(String symbol,
                 String tradingAccountSymbol,
                 boolean isEnabled,
                 String suggestedTrend,
                 String tradingAccountTrend,
                 Boolean isSimulated,
                 Boolean marketOpen,
                 boolean isEnabledManualSignal,
                 Double suggestedStopLossGapPip,
                 Double suggestedTakeProfitGapPip,
                 Double suggestedMinProfitGapPip,
                 Integer averageElapsedLossSeconds,
                 Integer averageElapsedProfitSeconds,
                 Integer averageElapsedTotSeconds,
                 Double averageDrawDownPip,
                 Double averageDrawDownEur,
                 Double maxDrawDownPip,
                 Double maxDrawDownEur,
                 Double averageProfitPip,
                 Double averageProfitEur,
                 Double maxProfitPip,
                 Double maxProfitEur,
                 Double totalProfit,
                 Double averageSize,
                 Double averageRRR,
                 Double winRate,
                 Double currentDayProfit,
                 Integer currentDayPositionCount,
                 Integer openPositionCount,
                 Integer positionCount,
                 Integer positionLoss,
                 Integer positionProfit,
                 Boolean toBeUpdated)
    {
        this.Symbol = symbol;
        // Stored as a nullable Boolean, unlike IsSimulated and MarketOpen.
        this.ToBeUpdated = toBeUpdated;
        this.SuggestedTrend = suggestedTrend;
        // isSimulated and marketOpen are Boolean arguments unboxed into boolean fields, so passing
        // null for either throws NullPointerException.
        this.IsSimulated = isSimulated;
        this.MarketOpen = marketOpen;
        this.IsEnabledManualSignal = isEnabledManualSignal;
        this.TradingAccountTrend = tradingAccountTrend;
        this.TradingAccountSymbol = tradingAccountSymbol;
        this.SuggestedStopLossGapPip = suggestedStopLossGapPip;
        this.SuggestedTakeProfitGapPip = suggestedTakeProfitGapPip;
        this.SuggestedMinProfitGapPip = suggestedMinProfitGapPip;
        this.AverageElapsedLossSeconds = averageElapsedLossSeconds;
        this.AverageElapsedProfitSeconds = averageElapsedProfitSeconds;
        this.AverageElapsedTotSeconds = averageElapsedTotSeconds;
        this.AverageDrawDownPip = averageDrawDownPip;
        this.AverageDrawDownEur = averageDrawDownEur;
        this.MaxDrawDownPip = maxDrawDownPip;
        this.MaxDrawDownEur = maxDrawDownEur;
        this.AverageProfitPip = averageProfitPip;
        this.AverageProfitEur = averageProfitEur;
        this.MaxProfitPip = maxProfitPip;
        this.MaxProfitEur = maxProfitEur;
        // Stored as given; nothing checks that loss and profit counts add up to PositionCount, or
        // that WinRate matches them.
        this.PositionCount = positionCount;
        this.PositionLoss = positionLoss;
        this.PositionProfit = positionProfit;
        this.TotalProfit = totalProfit;
        this.AverageSize = averageSize;
        this.AverageRRR = averageRRR;
        this.WinRate = winRate;
        this.CurrentDayProfit = currentDayProfit;
        this.CurrentDayPositionCount = currentDayPositionCount;
        this.OpenPositionCount = openPositionCount;
        this.IsEnabled = isEnabled;

        // New lists per instance, so no two crosses share Signals or Macros; unlike
        // TradingTimeRanges, these two are created here rather than at their declaration.
        this.Signals = new ArrayList<>();
        this.Macros = new ArrayList<>();
    }
}
