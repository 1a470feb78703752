/*
 * Builds a toolbar notification entry for a chart pattern. It formats the pattern's local
 * date-time as dd/MM/yyyy HH:mm:ss and picks a fixed upper-case label from the pattern's subtype.
 */
package com.zenrelor.entities;

import java.text.SimpleDateFormat;

public class ToolbarNotificationPattern {
    public String Time;
    public String Symbol;
    public String PositionType;
    public Pattern NotificationPattern;
    public String NotificationPatternDescription;

    public ToolbarNotificationPattern(String symbol, String positionType, Pattern pattern) {
        // A null pattern throws here, before any field is set.
        Time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(pattern.PatternDateTimeLocal);
        Symbol = symbol;
        PositionType = positionType;
        NotificationPattern = pattern;

        // The three checks are separate ifs, so an object matching more than one gets the label of
        // the last match. An unmatched subtype leaves the description null.
        if (NotificationPattern instanceof PatternTestaSpalle) {
            NotificationPatternDescription = "TESTA E SPALLE";
        }
        if (NotificationPattern instanceof PatternFractal) {
            NotificationPatternDescription = "FRACTAL";
        }
        if (NotificationPattern instanceof PatternEngulfing) {
            NotificationPatternDescription = "ENGULFING";
        }
    }
}
