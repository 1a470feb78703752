/*
 * Holds the state of one trading position: identity, opening data, live prices and profit, stop
 * and target levels, and attached analysis data such as resistances, supports, VAH/POC/VAL, alerts
 * and macros. Several analysis groups sit beside a Boolean flag ending in Set that starts false.
 * Every field is public and mutable, and nothing here enforces relations between them. Clone
 * rebuilds the elements of the Resistences, Supports, Alerts and Macros lists, so changing those
 * lists in the copy leaves this object alone; other references, such as the Date fields, are
 * shared.
 */
package com.zenrelor.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Operation {

    // <editor-fold defaultstate="collapsed" desc="Campi">
    public String BrokerName;
    public String Symbol;
    public String TradingAccountSymbol;
    public String AccountNumber;
    public String Ticket;
    public String Signal;
    public Boolean IsSimulated;
    public Date OpenPositionDateUTC;
    /**
     * Boxed numeric fields start at zero rather than null, so they can be unboxed before data
     * arrives; AverageRRR, AverageLoss and the closing fields have no such default and stay null
     * until assigned.
     */
    public Double PriceOpen = 0.0d;
    public String PositionType = "";
    public Double PositionVolume = 0.0d;
    public Double PriceCurrent = 0.0d;
    public Double ProfitEur = 0.0d;
    public Double PartialProfitEur = 0.0d;
    public Double ProfitPip = 0.0d;
    public Double PriceBID = 0.0d;
    public Double PriceASK = 0.0d;
    public Double StopLoss = 0.0d;
    public Double TakeProfit = 0.0d;
    public Double MinProfitPrice = 0.0d;
    public Integer MinProfitPricePartialClosePercentage = 0;
    public Double AverageRRR;
    public Double AverageLoss;
    public Date TickDateTimeUTC;
    public boolean AverageRRRDataSet = false;
    public Double PipSize = 0.0d;
    public Double PipValue = 0.0d;
    /**
     * Clone does not copy these two fields or the three partial-close lists, so a copy has null
     * here and empty lists there.
     */
    public Date ClosePositionDateUTC = null;
    public Double ClosePrice = null;
    public List<Date> PartialClosePositionDatesUTC = new ArrayList<>();
    public List<Double> PartialClosePrices = new ArrayList<>();
    public List<Double> PartialProfits = new ArrayList<>();
    public Boolean IsClosing = false;
    public Boolean SymbolInfosSet = false;
    public Boolean ResistencesSet = false;
    public Boolean SupportsSet = false;
    public List<Resistence> Resistences = new ArrayList<>();
    public List<Support> Supports = new ArrayList<>();
    public Boolean POCInfosSet = false;
    public Double VAH = 0.0d;
    public Double POC = 0.0d;
    public Double VAL = 0.0d;
    public Boolean AlertsSet = false;
    public List<OperationAlert> Alerts = new ArrayList<>();
    public String LastAlertMessage = "";
    public String LastPatternMessage = "";
    public String LastAutomatedSignalMessage = "";
    public List<Macro> Macros = new ArrayList<>();
    /**
     * LockedByMacro and ShownMacroMissingTime are not copied by Clone either; a copy starts with
     * false and null.
     */
    public Boolean LockedByMacro = false;
    public String ShownMacroMissingTime;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Costruttori">
    public Operation(String symbol, String tradingAccountSymbol) {
    // Only the two symbols are set; Ticket, OpenPositionDateUTC, IsSimulated and the other
    // identity strings stay null, and the numeric fields keep their zero defaults.
    this.Symbol = symbol;
        this.TradingAccountSymbol = tradingAccountSymbol;
    }

    public Operation(String ticket, String symbol, String tradingAccountSymbol, String signal, String brokerName, String accountNumber, Date openPositionDateUTC, Double priceOpen, String positionType, Boolean isSimulated, Double positionVolume, Double pipSize, Double pipValue) {
    // Each argument is stored as passed, so a null priceOpen, positionVolume, pipSize or pipValue
    // replaces the 0.0 default with null.
    this.Symbol = symbol;
        this.TradingAccountSymbol = tradingAccountSymbol;
    this.OpenPositionDateUTC = openPositionDateUTC;
    this.Ticket = ticket;
    this.Signal = signal;
    this.BrokerName = brokerName;
    this.AccountNumber = accountNumber;
    this.PriceOpen = priceOpen;
        this.PositionType = positionType;
        this.IsSimulated = isSimulated;
    this.PositionVolume = positionVolume;
    this.PipValue = pipValue;
    this.PipSize = pipSize;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Instance methods">
    public Operation Clone() {
        // The full constructor copies identity and opening data; the remaining scalar fields are
        // assigned one by one below.
        var oper = new Operation(Ticket, Symbol, TradingAccountSymbol, Signal, BrokerName, AccountNumber, OpenPositionDateUTC, PriceOpen, PositionType, IsSimulated, PositionVolume, PipSize, PipValue);
        oper.PriceCurrent = this.PriceCurrent;
        oper.PriceOpen = this.PriceOpen;
        oper.PositionType = this.PositionType;
        oper.ProfitEur = this.ProfitEur;
        oper.PartialProfitEur = this.PartialProfitEur;
        oper.ProfitPip = this.ProfitPip;
        oper.PositionVolume = this.PositionVolume;
        oper.PriceBID = this.PriceBID;
        oper.PriceASK = this.PriceASK;
        oper.StopLoss = this.StopLoss;
        oper.TakeProfit = this.TakeProfit;
        oper.MinProfitPrice = this.MinProfitPrice;
        oper.MinProfitPricePartialClosePercentage = this.MinProfitPricePartialClosePercentage;
        oper.IsClosing = this.IsClosing;
        // The same Date object is shared, so mutating it through either Operation affects both;
        // OpenPositionDateUTC is shared the same way through the constructor.
        oper.TickDateTimeUTC = TickDateTimeUTC;
        oper.AverageRRR = this.AverageRRR;
        oper.AverageLoss = this.AverageLoss;
        oper.AverageRRRDataSet = this.AverageRRRDataSet;
        oper.PipSize = this.PipSize;
        oper.PipValue = this.PipValue;
        oper.SymbolInfosSet = this.SymbolInfosSet;
        oper.ResistencesSet = this.ResistencesSet;
        oper.SupportsSet = this.SupportsSet;
        // Each Resistence is rebuilt with all four of its fields, so the copy's list holds new
        // objects.
        Resistences.forEach(res -> {
            oper.Resistences.add(new Resistence(res.Value, res.Anzianita, res.FailCount, res.SuccessCount));
        });
        Supports.forEach(sup -> {
            // Support's constructor takes a primitive double, so an element whose Value is null
            // throws NullPointerException here.
            oper.Supports.add(new Support(sup.Value));
        });
        oper.POCInfosSet = this.POCInfosSet;
        oper.VAH = this.VAH;
        oper.POC = this.POC;
        oper.VAL = this.VAL;
        oper.AlertsSet = this.AlertsSet;
        Alerts.stream().forEach(x -> {
            // The three-argument OperationAlert constructor recomputes ElapsedMinutes and
            // CandlesCount from the current time and leaves AlertDateTimeUTCString null, so the
            // copy's counts reflect the moment of cloning.
            oper.Alerts.add(new OperationAlert(x.AlertName, x.AlertDateTimeUTC, x.TradingTimeframe));
        });
        oper.LastAlertMessage = this.LastAlertMessage;
        oper.LastPatternMessage = this.LastPatternMessage;
        oper.LastAutomatedSignalMessage = this.LastAutomatedSignalMessage;
        Macros.forEach(mac -> {
            // Each Macro is rebuilt by passing sixteen of its fields to the constructor in this
            // order.
            oper.Macros.add(new Macro(mac.CalendarCountryEventValueId, mac.CalendarCountryEventId, mac.Name, mac.Description, mac.CalendarCountryCode, mac.ActualValue, mac.PrevValue, mac.ForecastValue, mac.FullTimeUtc, mac.TimeLocal, mac.Importance, mac.UnitOfMeasure, mac.Type, mac.BeforeMacroClosureType, mac.AfterMacroClosureType, mac.NotificationMinutes));
        });
        return oper;
    }
    // </editor-fold>

}
