/*
 * Base for automated signals, holding two timestamps that the constructor sets and that
 * AutomatedSignalGeneric passes up through super.
 */
package com.zenrelor.entities;

import java.util.Date;

public class AutomatedSignal {

    public Date AutomatedSignalDateTime;
    public Date AutomatedSignalDateTimeLocal;

    public AutomatedSignal(Date automatedSignalDateTime, Date automatedSignalDateTimeLocal)
    {
        this.AutomatedSignalDateTime = automatedSignalDateTime;
        this.AutomatedSignalDateTimeLocal = automatedSignalDateTimeLocal;
    }
}
