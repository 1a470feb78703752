package com.zenrelor.entities;

import java.util.Date;

/**
 * Marks which point of the pattern the given times belong to. Both times go to Pattern unchanged.
 */
public class PatternTestaSpalle extends Pattern {

    // <editor-fold defaultstate="collapsed" desc="Campi e costruttori">
    public enum CandleTypeEnum {
        SpallaSinistra,
        FirstMinMax,
        Testa,
        SecondMinMax,
        SpallaDestra,
        OpenCandle
    }

    // <editor-fold defaultstate="collapsed" desc="Campi">
    public CandleTypeEnum CandleType;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Costruttori">
    public PatternTestaSpalle(CandleTypeEnum candleType, Date patternDateTime, Date patternDateTimeLocal) {
        super(patternDateTime, patternDateTimeLocal);
        CandleType = candleType;
    }
    // </editor-fold>

    // </editor-fold>

}
