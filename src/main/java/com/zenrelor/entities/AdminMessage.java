/*
 * Pairs an admin message's text with its start date and time, both public and set by the
 * constructor.
 */
package com.zenrelor.entities;

import java.util.Date;

public class AdminMessage {
    public Date StartDateTime;
    public String MessageText;

    public AdminMessage(Date startDateTime, String messageText) {
        this.StartDateTime = startDateTime;
        this.MessageText = messageText;
    }
}
