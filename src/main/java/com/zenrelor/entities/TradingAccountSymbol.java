/*
 * Holds two symbol strings, a pip size, a pip value and a selected trend string, all set together
 * by its one constructor; the boxed numbers may be null.
 */
package com.zenrelor.entities;

public class TradingAccountSymbol {
    public String Symbol;
    public String TradingAccountSymbol;
    public Double PipSize;
    public Double PipValue;
    public String SelectedTrend;

    public TradingAccountSymbol(String symbol, String tradingAccountSymbol, Double pipSize, Double pipValue, String selectedTrend){
        Symbol = symbol;
        TradingAccountSymbol = tradingAccountSymbol;
        PipSize = pipSize;
        PipValue = pipValue;
        SelectedTrend = selectedTrend;
    }
}
