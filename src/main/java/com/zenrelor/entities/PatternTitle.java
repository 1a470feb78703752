package com.zenrelor.entities;

/**
 * Pairs a title with a pattern type and a candle index. All three are stored as given and may be
 * null.
 */
public class PatternTitle {

    // <editor-fold defaultstate="collapsed" desc="Campi e costruttori">

    // <editor-fold defaultstate="collapsed" desc="Campi">
    public String PatternType;
    public Integer CandleIndex;
    public String Title;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Costruttori">
    public PatternTitle(String patternType, Integer candleIndex, String title) {
        PatternType = patternType;
        CandleIndex = candleIndex;
        Title = title;
    }
    // </editor-fold>

    // </editor-fold>

}
