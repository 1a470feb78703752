package com.zenrelor.entities;

import java.util.Date;

/**
 * Marks which candle of an engulfing pattern the given times belong to. Both times go to Pattern
 * unchanged.
 */
public class PatternEngulfing extends Pattern {

    // <editor-fold defaultstate="collapsed" desc="Campi e costruttori">
    public enum CandleTypeEnum {
        FirstCandle,
        SecondCandle,
        OpenCandle
    }

    // <editor-fold defaultstate="collapsed" desc="Campi">
    public PatternEngulfing.CandleTypeEnum CandleType;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Costruttori">
    public PatternEngulfing(PatternEngulfing.CandleTypeEnum candleType, Date patternDateTime, Date patternDateTimeLocal) {
        super(patternDateTime, patternDateTimeLocal);
        CandleType = candleType;
    }
    // </editor-fold>

    // </editor-fold>

}
