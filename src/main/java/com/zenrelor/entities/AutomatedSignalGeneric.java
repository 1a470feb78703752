/*
 * Automated signal that adds a candle role, a signal name and a position type string to the base
 * timestamps.
 */
package com.zenrelor.entities;

import java.util.Date;

public class AutomatedSignalGeneric extends AutomatedSignal{

    /**
     * Only one constant, so any non-null CandleType is AutomatedSignalCandle.
     */
    public enum  CandleTypeEnum {
        AutomatedSignalCandle
    }

    public CandleTypeEnum CandleType;
    public String AutomatedSignalName;
    public String PositionType;

    public AutomatedSignalGeneric(CandleTypeEnum candleType, Date automatedSignalDateTime, Date automatedSignalDateTimeLocal, String automatedSignalName, String positionType) {
        super(automatedSignalDateTime, automatedSignalDateTimeLocal);
        this.CandleType = candleType;
        this.AutomatedSignalName = automatedSignalName;
        this.PositionType= positionType;
    }
}
