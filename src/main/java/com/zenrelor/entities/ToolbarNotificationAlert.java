/*
 * Builds a display entry for an alert: Time is the alert's AlertDateTimeLocal formatted as
 * dd/MM/yyyy HH:mm:ss, and the description comes from the static GetAlertTypeDescription of
 * whichever of AlertGeneric, AlertTestaSpalle or AlertEngulfing the alert is an instance of.
 */
package com.zenrelor.entities;

import java.text.SimpleDateFormat;

public class ToolbarNotificationAlert {

    // <editor-fold defaultstate="collapsed" desc="Campi e costruttori">

    // <editor-fold defaultstate="collapsed" desc="Campi">
    public String Time;
    public String Symbol;
    public String PositionType;
    public Alert NotificationAlert;
    public String NotificationAlertDescription;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Costruttori">
    public ToolbarNotificationAlert(String symbol, String positionType, Alert notificationAlert) {
        var sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // A null notificationAlert or a null AlertDateTimeLocal throws here, and the time is
        // formatted in the device's default time zone.
        Time = sdf.format(notificationAlert.AlertDateTimeLocal);
        Symbol = symbol;
        PositionType = positionType;
        NotificationAlert = notificationAlert;
        // An alert of none of the three types leaves the description null; the checks are not
        // exclusive, so a later match overwrites an earlier one.
        if (NotificationAlert instanceof AlertGeneric) {
            NotificationAlertDescription = AlertGeneric.GetAlertTypeDescription(((AlertGeneric) NotificationAlert).AlertType);
        }
        if (NotificationAlert instanceof AlertTestaSpalle) {
            NotificationAlertDescription = AlertTestaSpalle.GetAlertTypeDescription(((AlertTestaSpalle) NotificationAlert).AlertType);
        }
        if (NotificationAlert instanceof AlertEngulfing) {
            NotificationAlertDescription = AlertEngulfing.GetAlertTypeDescription(((AlertEngulfing) NotificationAlert).AlertType);
        }
    }
    // </editor-fold>

    // </editor-fold>

}
