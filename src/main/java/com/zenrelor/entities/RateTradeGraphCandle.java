/*
 * Bundles one batch of TradeGraphCandle items, numbered by CandleBatchNumber, with the symbol,
 * account, broker and timeframe they belong to.
 */
package com.zenrelor.entities;

import java.util.List;

public class RateTradeGraphCandle {

    // <editor-fold defaultstate="collapsed" desc="Campi e costruttori">

    // <editor-fold defaultstate="collapsed" desc="Campi">
    public String Symbol;
    public String BrokerName;
    public String AccountNumber;
    public String Timeframe;
    public int CandleBatchNumber;
    public List<TradeGraphCandle> Candles;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Costruttori">
    public RateTradeGraphCandle(String symbol, String accountNumber, String brokerName, String timeframe, int candleBatchNumber, List<TradeGraphCandle> candles) {
        // The constructor takes accountNumber before brokerName and stores the candles list
        // itself, not a copy, so later changes by the caller show here.
        this.Symbol = symbol;
        this.AccountNumber = accountNumber;
        this.BrokerName = brokerName;
        this.Timeframe = timeframe;
        this.CandleBatchNumber = candleBatchNumber;
        this.Candles = candles;
    }
    // </editor-fold>

    // </editor-fold>

}
