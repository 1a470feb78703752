/*
 * Carries the parameters of one rates request: symbol and account identity, timeframe and graph
 * mode, a batch size of candles, a UTC time window, a load direction, a full-load switch, the
 * user's authorization and a request ID.
 */
package com.zenrelor.entities;

import com.zenrelor.ui.graph.GraphViewModel;

import java.util.Date;

public class RatesRequest {

    // <editor-fold defaultstate="collapsed" desc="Campi e costruttori">

    // <editor-fold defaultstate="collapsed" desc="Campi">
    public String Symbol;
    public String TradingAccountSymbol;
    public String AccountNumber;
    public String BrokerName;
    public String Timeframe;
    public String GraphMode;
    public Integer BatchCandlesCount;
    public Date FromDateTimeUTC;
    public Date ToDateTimeUTC;
    /**
     * The direction type is nested in GraphViewModel, so this entity class depends on the UI graph
     * package.
     */
    public GraphViewModel.RatesRequestDirection Direction;
    public Boolean ForceFullLoading;
    public UserAuthorization Authorization;
    public String RatesRequestId;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Costruttori">
    public RatesRequest(String symbol, String tradingAccountSymbol, String accountNumber, String brokerName, String timeframe, String graphMode, Integer batchCandlesCount, Date fromDateTimeUTC, Date toDateTimeUTC, GraphViewModel.RatesRequestDirection direction, Boolean forceFullLoading, UserAuthorization authorization, String ratesRequestId) {
        // Each argument is stored as passed without checks, so any of the boxed fields can hold
        // null.
        this.Symbol = symbol;
        this.TradingAccountSymbol = tradingAccountSymbol;
        this.AccountNumber = accountNumber;
        this.BrokerName = brokerName;
        this.Timeframe = timeframe;
        this.GraphMode = graphMode;
        this.BatchCandlesCount = batchCandlesCount;
        this.FromDateTimeUTC = fromDateTimeUTC;
        this.ToDateTimeUTC = toDateTimeUTC;
        this.Direction = direction;
        this.ForceFullLoading = forceFullLoading;
        this.Authorization = authorization;
        this.RatesRequestId = ratesRequestId;
    }
    // </editor-fold>

    // </editor-fold>

}
