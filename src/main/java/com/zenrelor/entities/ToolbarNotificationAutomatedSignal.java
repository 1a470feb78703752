/*
 * Builds a toolbar notification entry for an automated signal. It formats the signal's local
 * date-time as day/month/year hours:minutes:seconds and stores the symbol and position type.
 */
package com.zenrelor.entities;

import java.text.SimpleDateFormat;

public class ToolbarNotificationAutomatedSignal {
    public String Time;
    public String Symbol;
    public String PositionType;
    public AutomatedSignal NotificationAutomatedSignal;
    public String NotificationAutomatedSignalDescription;

    public ToolbarNotificationAutomatedSignal(String symbol, String positionType, AutomatedSignal automatedSignal) {
        // A null automatedSignal throws here, before any field is set.
        Time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(automatedSignal.AutomatedSignalDateTimeLocal);
        Symbol = symbol;
        PositionType = positionType;
        NotificationAutomatedSignal = automatedSignal;

        // Only a generic signal supplies a description, its name. Any other subtype leaves the
        // description null.
        if (NotificationAutomatedSignal instanceof AutomatedSignalGeneric) {
            NotificationAutomatedSignalDescription = ((AutomatedSignalGeneric) NotificationAutomatedSignal).AutomatedSignalName;
        }
    }
}
