/*
 * Holds the filter and sort choices for a list of closed operations. The constructor sets every
 * boolean to false except OrderByPeriodDesc, giving period descending as the default sort. OrderBy
 * later switches the sort to another column and direction while leaving the filter fields
 * untouched.
 */
package com.zenrelor.entities;

import java.util.Date;

public class ClosedOperationFilter {

    public ClosedOperationFilter()
    {
        this.MaxDrawDown = false;
        this.MaxPeak = false;
        this.MaxProfit = false;
        this.OnlyRealPositions = false;
        this.FilterSymbolSignals = false;
        this.FilteringRequestedByStatistics = false;
        this.LastFilteredByStatistics = false;

        this.OrderByPeriodAsc = false;
        this.OrderByPeriodDesc = true;
        this.OrderByCrossAsc = false;
        this.OrderByCrossDesc = false;
        this.OrderByPositionTypeAsc = false;
        this.OrderByPositionTypeDesc = false;
        this.OrderByMaxDrawDownAsc = false;
        this.OrderByMaxDrawDownDesc = false;
        this.OrderByMaxPeakAsc = false;
        this.OrderByMaxPeakDesc = false;
        this.OrderByMaxProfitAsc = false;
        this.OrderByMaxProfitDesc = false;

        // PositionType and Cross start null, as do FromDateTime and ToDateTime, which the
        // constructor never sets.
        this.PositionType = null;
        this.Cross = null;
    }

    /**
     * Date bounds have no default and stay null until assigned.
     */
    public Date FromDateTime;
    public Date ToDateTime;
    public String PositionType;
    public String Cross;

    /**
     * Filter toggles; OrderBy never changes them, so they survive any change of sort.
     */
    public boolean MaxDrawDown;
    public boolean MaxPeak;
    public boolean MaxProfit;
    public boolean OnlyRealPositions;
    public boolean FilterSymbolSignals;

    public boolean OrderByPeriodAsc;
    public boolean OrderByPeriodDesc;
    public boolean OrderByCrossAsc;
    public boolean OrderByCrossDesc;
    public boolean OrderByPositionTypeAsc;
    public boolean OrderByPositionTypeDesc;
    public boolean OrderByMaxDrawDownAsc;
    public boolean OrderByMaxDrawDownDesc;
    public boolean OrderByMaxPeakAsc;
    public boolean OrderByMaxPeakDesc;
    public boolean OrderByMaxProfitAsc;
    public boolean OrderByMaxProfitDesc;

    public boolean FilteringRequestedByStatistics;
    public boolean LastFilteredByStatistics;

    /**
     * Clears all twelve order flags first, so at most one stays true afterwards; then the matching
     * case sets the pair for its column. Example: OrderBy("Cross", "Desc") leaves only
     * OrderByCrossDesc true.
     */
    public void OrderBy(String by, String ascdesc)
    {
        this.OrderByCrossAsc = false;
        this.OrderByCrossDesc = false;
        this.OrderByMaxDrawDownAsc = false;
        this.OrderByMaxDrawDownDesc = false;
        this.OrderByPositionTypeAsc = false;
        this.OrderByPositionTypeDesc = false;
        this.OrderByPeriodAsc = false;
        this.OrderByPeriodDesc = false;
        this.OrderByMaxPeakAsc = false;
        this.OrderByMaxPeakDesc = false;
        this.OrderByMaxProfitAsc = false;
        this.OrderByMaxProfitDesc = false;

        // Column names match case-sensitively; an unknown name leaves every order flag false, so
        // not even the default period sort survives, and a null name throws NullPointerException.
        switch (by)
        {
            case "Cross":
                // Only an exact "Asc" or "Desc" sets a flag; any other direction, such as "asc",
                // leaves both false, and a null direction throws NullPointerException.
                this.OrderByCrossAsc = ascdesc.equals("Asc");
                this.OrderByCrossDesc = ascdesc.equals("Desc");
                break;

            case "MaxDrawDown":
                this.OrderByMaxDrawDownAsc = ascdesc.equals("Asc");
                this.OrderByMaxDrawDownDesc = ascdesc.equals("Desc");
                break;

            case "MaxProfit":
                this.OrderByMaxProfitAsc = ascdesc.equals("Asc");
                this.OrderByMaxProfitDesc = ascdesc.equals("Desc");
                break;

            case "MaxPeak":
                this.OrderByMaxPeakAsc = ascdesc.equals("Asc");
                this.OrderByMaxPeakDesc = ascdesc.equals("Desc");
                break;

            case "PositionType":
                this.OrderByPositionTypeAsc = ascdesc.equals("Asc");
                this.OrderByPositionTypeDesc = ascdesc.equals("Desc");
                break;

            case "Period":
                this.OrderByPeriodAsc = ascdesc.equals("Asc");
                this.OrderByPeriodDesc = ascdesc.equals("Desc");
                break;
        }
    }
}
