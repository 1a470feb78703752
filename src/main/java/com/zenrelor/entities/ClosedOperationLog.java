/*
 * Plain record of one logged action on an operation: action time and type, prices, pip sizes and
 * values, volumes, targets and ticket. With no constructor, reference fields start null and
 * IsSimulated false until assigned.
 */
package com.zenrelor.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClosedOperationLog {
    public Date ActionTimeUTC;
    public String ActionType;
    public String Symbol;
    public Double ClosePipSize;
    public Double ClosePipValue;
    public Integer MinProfitPartialClosePercentage;
    public Double OpenPipSize;
    public Double OpenPipValue;
    public String PositionType;
    public String Signal;
    public Double Profit;
    public Double TakeProfit;
    public Double TakeProfitMin;
    public Double StopLoss;
    public Double OpenPrice;
    public Double OpenPriceASK;
    public Double OpenPriceBID;
    public Double ClosePrice;
    public Double OpenVolume;
    public Double CloseVolume;
    public String Ticket;
    public boolean IsSimulated;
    /**
     * Both lists start empty rather than null.
     */
    public List<Resistence> Resistences = new ArrayList<>();
    public List<Support> Supports = new ArrayList<>();
}
