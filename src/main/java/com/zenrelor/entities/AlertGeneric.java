/*
 * Generic alert carrying one of seven alert kinds on top of the base timestamps; static helpers
 * map a type name to its constant and a constant to an uppercase label for display.
 */
package com.zenrelor.entities;

import java.util.Date;

public class AlertGeneric extends Alert{
    public enum  AlertTypeEnum {
        MancatoSfondamento,
        SuperamentoLimite,
        SfondamentoPoc,
        ToccatoPoc,
        Bruciatura,
        Macro,
        Bollinger
    }

    /**
     * Case-insensitive lookup by constant name, so "toccatopoc" yields ToccatoPoc; unknown or null
     * names yield null.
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

        // Throws NullPointerException for a null type; each of the seven constants has its own
        // case, so the empty default is returned only for a constant that has no case.
        switch (type)
        {
            case Bruciatura:
                result = "BRUCIATURA";
                break;
            case MancatoSfondamento:
                result = "MANCATO SFONDAMENTO RESISTENZA";
                break;
            case SuperamentoLimite:
                result = "SUPERAMENTO RESISTENZA";
                break;
            case SfondamentoPoc:
                result = "SFONDAMENTO DEL POC";
                break;
            case ToccatoPoc:
                result = "RAGGIUNTO POC";
                break;
            case Macro:
                result = "MACRO NEWS";
                break;
            case Bollinger:
                result = "ACCUMULO BOLLINGER";
                break;
        }

        return result;
    }

    public AlertTypeEnum AlertType;

    public AlertGeneric(AlertTypeEnum alertType, Date alertDateTime, Date alertDateTimeLocal) {
        super(alertDateTime, alertDateTimeLocal);
        this.AlertType = alertType;
    }
}
