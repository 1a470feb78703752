/*
 * Holds one trading account's settings, pattern flags, statistics and trend lists as public
 * mutable fields. The constructor fills the settings and gives the account an empty statistics
 * object.
 */
package com.zenrelor.entities;

import java.util.List;

public class TradingAccount {
    public  boolean IsSelected;
    public  Integer TradingAccountId;
    public  String BrokerName;
    public  String AccountNumber;
    public  String TradingTimeframe;
    public  String PatternTimeframe;
    public  boolean IsTradingEnabled = false;
    public  boolean IsPatternTestaSpalleEnabled = false;
    public  boolean IsPatternEngulfingEnabled = false;
    public  boolean AutomaticSuggestionForAutomatedSignals = false;
    public  boolean AutomaticSuggestionForManualSignals = false;
    public  TradingAccountStatistics Statistics;
    public  Double LastSize;
    /**
     * This is a boxed Boolean that starts as false rather than null.
     */
    public Boolean TrendRequestInProgress = false;
    public String StatisticsStartDate;
    /**
     * The constructor does not set the two trend lists, so they stay null until assigned.
     */
    public List<Double> AverageRRRTrend;
    public List<Double> CumulativeProfitTrend;

    public boolean AutomaticMinProfitPartialClose;
    public Integer MinProfitPartialClosePercentage;
    public String Description;
    /**
     * Many adjacent parameters share a type, so order matters. isPatternTestaSpalleEnabled comes
     * before isPatternFractalEnabled, and swapping two booleans compiles without error. The last
     * parameter becomes StatisticsStartDate.
     */
    public TradingAccount(Integer tradingAccountId, String brokerName, String accountNumber, String tradingTimeframe, String patternTimeframe, boolean isTradingEnabled, String description, boolean isSelected, Double lastSize, boolean isPatternTestaSpalleEnabled, boolean isPatternFractalEnabled, boolean isPatternEngulfingEnabled,
                          boolean automaticSuggestionForAutomatedSignals,  boolean automaticSuggestionForManualSignals, boolean automaticMinProfitPartialClose, Integer minProfitPartialClosePercentage, String date){
        TradingAccountId = tradingAccountId;
        BrokerName = brokerName;
        AccountNumber = accountNumber;
        TradingTimeframe = tradingTimeframe;
        PatternTimeframe = patternTimeframe;
        IsTradingEnabled = isTradingEnabled;
        Description = description;
        IsSelected = isSelected;
        LastSize = lastSize;
        IsPatternFractalEnabled = isPatternFractalEnabled;
        IsPatternTestaSpalleEnabled = isPatternTestaSpalleEnabled;
        IsPatternEngulfingEnabled = isPatternEngulfingEnabled;
        AutomaticSuggestionForAutomatedSignals = automaticSuggestionForAutomatedSignals;
        AutomaticSuggestionForManualSignals = automaticSuggestionForManualSignals;
        AutomaticMinProfitPartialClose = automaticMinProfitPartialClose;
        MinProfitPartialClosePercentage = minProfitPartialClosePercentage;
        StatisticsStartDate = date;
        // Statistics starts non-null, but every field in it is null until filled.
        Statistics = new TradingAccountStatistics();
    }


    /**
     * This is declared after the constructor but is still an ordinary field, assigned from
     * isPatternFractalEnabled.
     */
    public boolean IsPatternFractalEnabled;




}
