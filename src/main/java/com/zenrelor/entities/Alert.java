/*
 * Base for the alert types: holds two alert timestamps, set once by the constructor that each
 * subclass calls through super.
 */
package com.zenrelor.entities;

import java.util.Date;

public class Alert {

    public Date AlertDateTime;
    public Date AlertDateTimeLocal;

    public Alert(Date alertDateTime, Date alertDateTimeLocal)
    {
        this.AlertDateTime = alertDateTime;
        this.AlertDateTimeLocal = alertDateTimeLocal;
    }
}
