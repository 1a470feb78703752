// Stand-in for the Azure Web PubSub client (not served here): written from the callers in this app; talks HTTP to the broker of the backend stand-in.
package com.azure.messaging.webpubsub.client.models;

/** The connection to the broker was lost (the broker no longer knows it, or cannot be reached). */
public final class DisconnectedEvent {
}
