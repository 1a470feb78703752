// Stand-in for the Azure Web PubSub client (not served here): written from the callers in this app; talks HTTP to the broker of the backend stand-in.
package com.azure.core.util;

import java.nio.charset.StandardCharsets;

/** Message content; the app reads it as text with toString(). */
public final class BinaryData {
    private final byte[] bytes;

    private BinaryData(byte[] bytes) {
        this.bytes = bytes;
    }

    public static BinaryData fromString(String data) {
        return new BinaryData(data.getBytes(StandardCharsets.UTF_8));
    }

    /** The content decoded as UTF-8. */
    @Override
    public String toString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
