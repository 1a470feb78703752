// Stand-in for the Azure Web PubSub client (not served here): written from the callers in this app; talks HTTP to the broker of the backend stand-in.
package com.azure.messaging.webpubsub.client;

import com.azure.core.util.BinaryData;
import com.azure.messaging.webpubsub.client.models.DisconnectedEvent;
import com.azure.messaging.webpubsub.client.models.GroupMessageEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Connects to the broker, joins groups, sends to groups, and hands every group message to the
 * handlers on a daemon poll thread (long polls of up to 20 s). Blocking calls: use them off the
 * main thread.
 */
public final class WebPubSubClient {
    private final String baseUrl;
    private final String accessToken;
    private final List<Consumer<GroupMessageEvent>> groupMessageHandlers = new CopyOnWriteArrayList<>();
    private final List<Consumer<DisconnectedEvent>> disconnectedHandlers = new CopyOnWriteArrayList<>();
    private volatile String connectionId;

    WebPubSubClient(String clientAccessUrl) {
        try {
            URL url = new URL(clientAccessUrl);
            baseUrl = url.getProtocol() + "://" + url.getAuthority();
            String token = null;
            for (String param : url.getQuery().split("&"))
                if (param.startsWith("access_token=")) token = param.substring("access_token=".length());
            accessToken = token;
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Invalid client access URL: " + clientAccessUrl, e);
        }
    }

    /** Null unless connected. */
    public String getConnectionId() {
        return connectionId;
    }

    /** Connects and starts receiving; does nothing if already connected. */
    public synchronized void start() {
        if (connectionId != null) return;
        String id = request("POST", "connect", null, null).trim();
        connectionId = id;
        Thread poller = new Thread(() -> poll(id), "WebPubSubClient-poll");
        poller.setDaemon(true);
        poller.start();
    }

    /** Disconnects; no disconnected event is raised. */
    public synchronized void stop() {
        String id = connectionId;
        connectionId = null;
        if (id == null) return;
        try {
            request("POST", "stop", "&connectionId=" + encode(id), null);
        } catch (RuntimeException ignored) {
        }
    }

    public void joinGroup(String group) {
        request("POST", "join", "&connectionId=" + encode(connected()) + "&group=" + encode(group), null);
    }

    public void sendToGroup(String group, String content) {
        request("POST", "send", "&connectionId=" + encode(connected()) + "&group=" + encode(group), content);
    }

    public void addOnGroupMessageEventHandler(Consumer<GroupMessageEvent> consumer) {
        groupMessageHandlers.add(consumer);
    }

    public void addOnDisconnectedEventHandler(Consumer<DisconnectedEvent> consumer) {
        disconnectedHandlers.add(consumer);
    }

    private String connected() {
        String id = connectionId;
        if (id == null) throw new IllegalStateException("WebPubSubClient is not connected");
        return id;
    }

    /** Runs while the connection is the current one; any failure ends it (a stopped client ends quietly). */
    private void poll(String id) {
        try {
            while (id.equals(connectionId)) {
                JSONArray messages = new JSONArray(request("GET", "poll", "&connectionId=" + encode(id), null));
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    GroupMessageEvent event = new GroupMessageEvent(message.getString("group"), BinaryData.fromString(message.getString("data")));
                    for (Consumer<GroupMessageEvent> handler : groupMessageHandlers) {
                        try {
                            handler.accept(event);
                        } catch (RuntimeException ignored) {
                            // a failing handler does not stop the connection
                        }
                    }
                }
            }
        } catch (Exception e) {
            synchronized (this) {
                if (!id.equals(connectionId)) return;
                // On any poll failure this stub drops the connection for good and never reconnects
                // or rejoins groups, unlike the Azure client, which by default reconnects
                // automatically and restores the groups it had joined.
                connectionId = null;
            }
            for (Consumer<DisconnectedEvent> handler : disconnectedHandlers) handler.accept(new DisconnectedEvent());
        }
    }

    /** One call to the broker (the wire protocol of RULES.md); anything but 200 throws. */
    private String request(String method, String action, String query, String body) {
        try {
            // The Azure client keeps one WebSocket to the service, whereas this stub makes a
            // separate HTTP request to the broker for every call and receives messages only
            // through repeated long polls.
            URL url = new URL(baseUrl + "/pubsub/" + action + "?access_token=" + accessToken + (query != null ? query : ""));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(40000);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    if (body != null) out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status != 200) {
                connection.disconnect();
                throw new IOException("Web PubSub " + action + " answered HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
                return buffer.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
