/*
 * Pattern subtype that tags its two timestamps with a candle role from a five-value enum: a first
 * or second fractal, each down or up, or OpenCandle. The base constructor stores the dates; this
 * one only adds CandleType.
 */
package com.zenrelor.entities;

import java.util.Date;

public class PatternFractal extends Pattern {

    // <editor-fold defaultstate="collapsed" desc="Campi e costruttori">
    public enum CandleTypeEnum {
        FirstFractalDown,
        FirstFractalUp,
        SecondFractalDown,
        SecondFractalUp,
        OpenCandle
    }

    // <editor-fold defaultstate="collapsed" desc="Campi">
    public PatternFractal.CandleTypeEnum CandleType;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Costruttori">
    public PatternFractal(PatternFractal.CandleTypeEnum candleType, Date patternDateTime, Date patternDateTimeLocal) {
        super(patternDateTime, patternDateTimeLocal);
        CandleType = candleType;
    }
    // </editor-fold>

    // </editor-fold>

}
