/*
 * Extracts positional fields from comma-separated records in three layouts: operation summary
 * items carried in a semicolon-separated message, live operation items, and rate items. Each
 * getter splits the whole record again and returns one index as a raw string, with no trimming or
 * conversion. A record with fewer fields than the index throws ArrayIndexOutOfBoundsException.
 * OperationItemString_GetType sorts a live record into CLOSE, UNDEFINED or TICK before its field
 * getters are used.
 */
package com.zenrelor.utils;

public class OperationMessagesParser
{
    // Il messaggio ha la forma: TICKET,SYMBOL,PRICEOPEN,POSITIONTYPE,POSITIONVOLUME,SIGNAL,OPENTRADEDATETIMEUTC,ISSIMULATED;
    public static String[] OperationSummaryMessage_GetOperationSummaryItemStringArray(String Message)
    {
        // Java's "".split(";") returns one empty element, so NONE gives a one-item array holding
        // "" rather than an empty array. Trailing separators are dropped, so "A;B;" gives [A, B].
        if (Message.equals("NONE"))
        {
            Message = "";
        }
        return Message.split(";");
    }

    public static String OperationSummaryItemString_GetTicket(String OperationSummaryItemString)
    {
        // String.split drops trailing empty fields, so "1,EURUSD,,,,,," has only two elements.
        // That is why an empty last field makes the higher-index getters throw.
        String[] msgValues = OperationSummaryItemString.split(",");
        return msgValues[0];
    }

    public static String OperationSummaryItemString_GetSymbol(String OperationSummaryItemString)
    {
        String[] msgValues = OperationSummaryItemString.split(",");
        return msgValues[1];
    }

    public static String OperationSummaryItemString_GetPriceOpen(String OperationSummaryItemString)
    {
        String[] msgValues = OperationSummaryItemString.split(",");
        return msgValues[2];
    }

    public static String OperationSummaryItemString_GetPositionType(String OperationSummaryItemString)
    {
        String[] msgValues = OperationSummaryItemString.split(",");
        return msgValues[3];
    }

    public static String OperationSummaryItemString_GetPositionVolume(String OperationSummaryItemString)
    {
        String[] msgValues = OperationSummaryItemString.split(",");
        return msgValues[4];
    }

    public static String OperationSummaryItemString_GetSignal(String OperationSummaryItemString)
    {
        String[] msgValues = OperationSummaryItemString.split(",");
        return msgValues[5];
    }

    public static String OperationSummaryItemString_GetOpenPositionDateTimeUTC(String OperationSummaryItemString)
    {
        String[] msgValues = OperationSummaryItemString.split(",");
        return msgValues[6];
    }

    public static String OperationSummaryItemString_GetIsSimulated(String OperationSummaryItemString)
    {
        String[] msgValues = OperationSummaryItemString.split(",");
        // Index 7 is ISSIMULATED, so the record needs all eight fields, and the last one must not
        // be empty.
        return msgValues[7];
    }
    // fine messaggio

    public static String OperationItemString_GetType(String OperationItemString)
    {
        // Two fields mark a control record, for example "12345,CLOSE" gives CLOSE. Any other
        // two-field record gives UNDEFINED, and every other count, including one field or the full
        // twenty, is treated as TICK.
        String[] msgValues = OperationItemString.split(",");
        if (msgValues.length == 2)
        {
            if (msgValues[1].equals("CLOSE"))
            {
                return "CLOSE";
            }
            else
            {
                return "UNDEFINED";
            }
        }
        else
        {
            return "TICK";
        }
    }

    // Il messaggio ha la forma: TICKET,SYMBOL,CURRPRICE,OPENTRADEPRICE,POSITIONTYPE,PROFITEUR,PROFITPTS,POSITIONVOLUME,OPENTRADEDATETIMEUTC,TICKDATETIMEUTC,OFFSETUTCSECONDS,BID,ASK,STOPLOSS,TAKEPROFIT,TRAILINGEXITLEVEL,TRAILINGVALUE,MINPROFITUSD,MINPROFITPARTIALCLOSEPERCENTAGE,STARTEDWITHOFFSET
    public static String OperationItemString_GetTicket(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        return msgValues[0];
    }

    public static String OperationItemString_GetSymbol(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        return msgValues[1];
    }

    public static String OperationItemString_GetPriceCurrent(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        return msgValues[2];
    }

    public static String OperationItemString_GetPriceOpen(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        return msgValues[3];
    }

    public static String OperationItemString_GetPositionType(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        return msgValues[4];
    }

    public static String OperationItemString_GetProfitEur(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        return msgValues[5];
    }

    public static String OperationItemString_GetProfitPip(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        // Index 6 is PROFITPTS in the layout.
        return msgValues[6];
    }

    public static String OperationItemString_GetPositionVolume(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        return msgValues[7];
    }

    public static String OperationItemString_GetOpenPositionDate(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        // Index 8 is OPENTRADEDATETIMEUTC.
        return msgValues[8];
    }

    public static String OperationItemString_GetTickPositionDate(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        // Index 9 is TICKDATETIMEUTC.
        return msgValues[9];
    }

    public static String OperationItemString_GetOffsetUTCSeconds(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        return msgValues[10];
    }

    public static String OperationItemString_GetPriceBID(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        return msgValues[11];
    }

    public static String OperationItemString_GetPriceASK(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        return msgValues[12];
    }

    public static String OperationItemString_GetStopLoss(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        // Index 13 is STOPLOSS.
        return msgValues[13];
    }

    public static String OperationItemString_GetPriceTakeProfit(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        return msgValues[14];
    }

    public static String OperationItemString_GetPriceMinProfit(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        // Index 17 is MINPROFITUSD. Indexes 15 and 16 (TRAILINGEXITLEVEL, TRAILINGVALUE) and 19
        // have no getter here, but the record must still hold them in position.
        return msgValues[17];
    }

    public static String OperationItemString_GetPriceMinProfitPartialClosePercentage(String OperationItemString)
    {
        String[] msgValues = OperationItemString.split(",");
        // Index 18 is MINPROFITPARTIALCLOSEPERCENTAGE.
        return msgValues[18];
    }
    // fine messaggio

    //RATES MODE
    // Il messaggio ha la forma: DATETIMEUTC,OPEN,CLOSE,LOW,HIGH,SPREAD
    public static String RatesResponseItemString_GetRateDate(String RatesResponseItemString)
    {
        String[] msgValues = RatesResponseItemString.split(",");
        return msgValues[0];
    }

    public static String RatesResponseItemString_GetOpen(String RatesResponseItemString)
    {
        String[] msgValues = RatesResponseItemString.split(",");
        return msgValues[1];
    }

    public static String RatesResponseItemString_GetClose(String RatesResponseItemString)
    {
        String[] msgValues = RatesResponseItemString.split(",");
        // In this layout CLOSE comes before LOW and HIGH, so index 2 is the close, not the high.
        return msgValues[2];
    }

    public static String RatesResponseItemString_GetLow(String RatesResponseItemString)
    {
        String[] msgValues = RatesResponseItemString.split(",");
        return msgValues[3];
    }

    public static String RatesResponseItemString_GetHigh(String RatesResponseItemString)
    {
        String[] msgValues = RatesResponseItemString.split(",");
        return msgValues[4];
    }

    public static String RatesResponseItemString_GetSpread(String RatesResponseItemString)
    {
        String[] msgValues = RatesResponseItemString.split(",");
        // Index 5 is SPREAD, so a rate record needs all six fields and a non-empty last field.
        return msgValues[5];
    }
}
