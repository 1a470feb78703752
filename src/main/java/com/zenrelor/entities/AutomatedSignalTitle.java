/*
 * Display title for an automated signal, tied to a candle index.
 */
package com.zenrelor.entities;

public class AutomatedSignalTitle {

    public Integer CandleIndex;
    public String Title;

    public AutomatedSignalTitle(Integer candleIndex, String title)
    {
        this.CandleIndex = candleIndex;
        this.Title = title;
    }

}
