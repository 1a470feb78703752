/*
 * Engulfing alert: adds an alert kind and a candle role to the two base timestamps, with static
 * helpers that turn a type name into its constant and a constant into its display label.
 */
package com.zenrelor.entities;

import java.util.Date;

public class AlertEngulfing extends Alert{
    public enum  AlertTypeEnum {
        EngulfingSfondamentoSupporto,
        Engulfing
    }

    /**
     * Compares names ignoring case, so "engulfing" yields Engulfing; no match, including null
     * input, yields null.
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

        // A null type throws NullPointerException here; every current constant has its own case.
        switch (type)
        {
            case Engulfing:
                result = "ENGULFING";
                break;
            case EngulfingSfondamentoSupporto:
                result = "ENGULFING CON SFONDAMENTO DEL SUPPORTO";
                break;
        }

        return result;
    }

    public enum  CandleTypeEnum {
        FirstCandle,
        SecondCandle,
        AlertCandle
    }

    public CandleTypeEnum CandleType;
    public AlertTypeEnum AlertType;

    public AlertEngulfing(CandleTypeEnum candleType, AlertTypeEnum alertType, Date alertDateTime, Date alertDateTimeLocal) {
        super(alertDateTime, alertDateTimeLocal);
        this.CandleType = candleType;
        this.AlertType = alertType;
    }
}
