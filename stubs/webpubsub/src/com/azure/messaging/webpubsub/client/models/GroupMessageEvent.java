// Stand-in for the Azure Web PubSub client (not served here): written from the callers in this app; talks HTTP to the broker of the backend stand-in.
package com.azure.messaging.webpubsub.client.models;

import com.azure.core.util.BinaryData;

/** A message received from a joined group. */
public final class GroupMessageEvent {
    private final String group;
    private final BinaryData data;

    public GroupMessageEvent(String group, BinaryData data) {
        this.group = group;
        this.data = data;
    }

    public String getGroup() { return group; }

    public BinaryData getData() { return data; }
}
