/*
 * Holds a signal's name and flags, optionally with its symbol and parent-level counterparts of the
 * enabled, simulated and notification-only flags.
 */
package com.zenrelor.entities;

public class Signal {

    public String Symbol;
    public String Signal;
    public boolean IsEnabled;
    public boolean IsInternal;
    public boolean IsSimulated;
    public boolean OnlyNotification;
    public boolean IsParentEnabled;
    public boolean IsParentSimulated;
    public boolean IsParentOnlyNotification;

    /**
     * Leaves Symbol null and all three parent flags false.
     */
    public Signal(String signal, boolean isEnabled, boolean isInternal, boolean isSimulated, boolean onlyNotification) {
        Signal = signal;
        IsEnabled = isEnabled;
        IsSimulated = isSimulated;
        OnlyNotification = onlyNotification;
        IsInternal = isInternal;
    }

    /**
     * Parameters alternate own and parent flags with isInternal last, unlike the shorter
     * constructor; booleans passed in the wrong order still compile.
     */
    public Signal(String symbol, String signal, boolean isEnabled, boolean isParentEnabled, boolean isSimulated, boolean isParentSimulated, boolean onlyNotification, boolean isParentOnlyNotification, boolean isInternal) {
        Symbol = symbol;
        Signal = signal;
        IsEnabled = isEnabled;
        IsInternal = isInternal;
        IsSimulated = isSimulated;
        IsParentEnabled = isParentEnabled;
        IsParentSimulated = isParentSimulated;
        OnlyNotification = onlyNotification;
        IsParentOnlyNotification = isParentOnlyNotification;
    }
}
