/*
 * Holds a position's symbol, position type and UTC opening date for a toolbar notification. The
 * constructor only copies its three arguments.
 */
package com.zenrelor.entities;

import java.util.Date;

public class ToolbarNotificationOperation {
    public String Symbol;
    public String PositionType;
    public Date OpenPositionDateUtc;

    public ToolbarNotificationOperation(String symbol, String positionType, Date openPositionDateUtc) {
        Symbol = symbol;
        PositionType = positionType;
        OpenPositionDateUtc = openPositionDateUtc;
    }
}
