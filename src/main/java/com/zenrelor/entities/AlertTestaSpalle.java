/*
 * Alert with one of three alert kinds and the role of a candle, added to the base timestamps, plus
 * helpers that map a name to its constant and a constant to a display label.
 */
package com.zenrelor.entities;

import java.util.Date;

public class AlertTestaSpalle extends Alert {
    public enum  AlertTypeEnum {
        TestaSpalleDopoPrimoTentativo,
        TestaSpalleConLimite,
        TestaSpalleSfondamentoNeckLine
    }

    /**
     * Matches constant names ignoring case; unknown or null input yields null rather than an
     * exception.
     */
    public static AlertTypeEnum GetAlertTypeEnum(String type)
    {
        for (AlertTypeEnum ate: AlertTypeEnum.values()) {
            if (ate.name().equalsIgnoreCase(type)) {
                return  ate;
            }
        }

        return null;
    }

    public static String GetAlertTypeDescription(AlertTypeEnum type)
    {
        String result = "";

        // A null type throws NullPointerException; all three constants have a case.
        switch (type)
        {
            case TestaSpalleSfondamentoNeckLine:
                result = "TESTA E SPALLE CON SFONDAMENTO DELLA NECKLINE";
                break;
            case TestaSpalleConLimite:
                result = "TESTA E SPALLE IN PROSSIMITA' DI RESISTENZA";
                break;
            case TestaSpalleDopoPrimoTentativo:
                result = "TESTA E SPALLE DOPO PRIMO TENTATIVO DI SFONDAMENTO RESISTENZA";
                break;
        }

        return result;
    }

    /**
     * Six candle roles; AlertCandle shares its name with a constant in
     * AlertEngulfing.CandleTypeEnum, but the two enums are separate types and cannot be compared
     * directly.
     */
    public enum  CandleTypeEnum {
        SpallaSinistra,
        FirstMinMax,
        Testa,
        SecondMinMax,
        SpallaDestra,
        AlertCandle
    }

    public CandleTypeEnum CandleType;
    public AlertTypeEnum AlertType;

    public AlertTestaSpalle(CandleTypeEnum candleType, AlertTypeEnum alertType, Date alertDateTime, Date alertDateTimeLocal) {
        super(alertDateTime, alertDateTimeLocal);
        this.CandleType = candleType;
        this.AlertType = alertType;
    }
}
