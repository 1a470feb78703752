/*
 * Holds an account's performance figures as boxed fields that may be null. Three constructors fill
 * most of the figures, only the broker and account identifiers, or nothing at all. Equity,
 * CurrentProfit and CurrentBalance are outside every constructor and must be assigned directly.
 */
package com.zenrelor.entities;

public class TradingAccountStatistics {
    public  String BrokerName;
    public  String AccountNumber;
    public  Double AverageRRR;
    public  Boolean ToBeUpdated;
    public  Double AverageLoss;
    public  Integer AverageElapsedTot;
    /**
     * The field is spelled AverageElaspedLoss, and the full constructor fills it from
     * averageElapsedLoss.
     */
    public  Integer AverageElaspedLoss;
    public  Integer AverageElapsedProfit;
    public  Integer OpenPositions;
    public  Double AverageSize;
    public  Double AverageDrawDownEur;
    public  Double MaxDrawDownEur;
    public  Double AverageProfitEur;
    public  Double WinRate;
    public  Double TotalProfit;
    public  Integer PositionCount;
    public  Double DayProfit;
    public  Integer DayPositionCount;
    public  Double MaxProfitEur;
    public  Double MaxDrawDownEurDay;
    public  String MaxDrawDownEurDayDateString;
    public  Double MaxProfitEurDay;
    public  String MaxProfitEurDayDateString;
    /**
     * No constructor sets Equity, CurrentProfit or CurrentBalance, so they stay null until
     * assigned.
     */
    public Double Equity;
    public Double CurrentProfit;
    public Double CurrentBalance;

    /**
     * The parameter order differs from the field order: maxProfitEur comes before totalProfit and
     * winRate, and openPositions and toBeUpdated come last. Because many neighbouring parameters
     * are Double or Integer, a swapped argument compiles without error.
     */
    public TradingAccountStatistics(String brokerName, String accountNumber, Double averageRRR, Double averageLoss,
                                    Integer averageElapsedTot, Integer averageElapsedLoss,
                                    Integer averageElapsedProfit,
                                    Double averageSize, Double averageDrawDownEur,
                                    Double maxDrawDownEur,
                                    Double averageProfitEur,
                                    Double maxProfitEur,

                                    Double totalProfit,
                                    Double winRate,
                                    Integer positionCount,
                                    Double dayProfit,
                                    Integer dayPositionCount,
                                    Double maxDrawDownEurDay,
                                    String maxDrawDownEurDayDateString,
                                    Double maxProfitEurDay,
                                    String maxProfitEurDayDateString,
                                    Integer openPositions,
                                    Boolean toBeUpdated
    ){
        BrokerName = brokerName;
        AccountNumber = accountNumber;
        AverageRRR = averageRRR;
        // This is a Boolean, so a caller passing null leaves ToBeUpdated null rather than false.
        ToBeUpdated = toBeUpdated;
        AverageLoss = averageLoss;
        AverageElapsedTot = averageElapsedTot;
        AverageElaspedLoss = averageElapsedLoss;
        AverageElapsedProfit = averageElapsedProfit;
        OpenPositions = openPositions;
        AverageSize = averageSize;
        AverageDrawDownEur = averageDrawDownEur;
        MaxDrawDownEur = maxDrawDownEur;
        AverageProfitEur = averageProfitEur;
        WinRate = winRate;
        PositionCount = positionCount;
        DayProfit = dayProfit;
        DayPositionCount = dayPositionCount;
        MaxProfitEur = maxProfitEur;
        MaxDrawDownEurDay = maxDrawDownEurDay;
        MaxDrawDownEurDayDateString = maxDrawDownEurDayDateString;
        MaxProfitEurDay = maxProfitEurDay;
        MaxProfitEurDayDateString = maxProfitEurDayDateString;
        TotalProfit = totalProfit;
    }
    /**
     * This leaves every figure, including ToBeUpdated, null.
     */
    public TradingAccountStatistics(String brokerName, String accountNumber){
        BrokerName = brokerName;
        AccountNumber = accountNumber;

    }

    /**
     * TradingAccount's constructor uses this, which gives an object whose fields are all null.
     */
    public TradingAccountStatistics(){

    }

}
