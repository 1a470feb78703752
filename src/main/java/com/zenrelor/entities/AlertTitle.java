/*
 * Display title for an alert, tied to an alert type string and a candle index.
 */
package com.zenrelor.entities;

public class AlertTitle
{
    public String AlertType;
    public Integer CandleIndex;
    public String Title;

    public AlertTitle( String alertType, Integer candleIndex, String title)
    {
        this.AlertType = alertType;
        this.CandleIndex = candleIndex;
        this.Title = title;
    }
}
