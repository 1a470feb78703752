/*
 * Callback for Azure Web PubSub group messages; implementations may throw ParseException or
 * IOException for callers to handle.
 */
package com.zenrelor.entities;

import com.azure.messaging.webpubsub.client.models.GroupMessageEvent;

import java.io.IOException;
import java.text.ParseException;

public interface OnWebPubSubMessageListener {
    void onMessageReceived(GroupMessageEvent event) throws ParseException, IOException;
}
