/*
 * Pairs a NotificationType with a description string, both set once by the constructor.
 */
package com.zenrelor.entities;

public class NotificationsMasterData {
    public Notifications.NotificationType Type;
    public String Description;

    public NotificationsMasterData(Notifications.NotificationType type, String description) {
        this.Type = type;
        this.Description = description;
    }
}
