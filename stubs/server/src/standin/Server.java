// Stand-in for the app's backend (a server that commands trading terminals; it is not rebuilt here).
// A plain JDK HTTP server on 127.0.0.1 that answers the app's endpoints (Backend) and hosts the
// Web PubSub broker with the wire protocol of stubs/server/API.md. Start: Server.start(port) or main.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


/**
 * Unlike Azure Web PubSub, whose clients hold a WebSocket on which the service pushes group
 * messages, this stub's broker runs over plain HTTP. A connect request returns a connection id,
 * and join and send act on that id. Each connection's messages wait in its own queue until a poll
 * request collects them. A poll blocks for up to 20 seconds and returns an empty JSON array if
 * nothing arrived in that time.
 */
public class Server {
    static class Reply {
        int status = 200; String type = "text/plain; charset=utf-8"; byte[] body; String disposition;
        Reply(String text) { body = text.getBytes(StandardCharsets.UTF_8); }
        Reply(int status, String text) { this(text); this.status = status; }
    }
    static class Conn {
        final String token; final Set<String> groups = ConcurrentHashMap.newKeySet();
        final LinkedBlockingQueue<Json.Obj> queue = new LinkedBlockingQueue<>();
        Conn(String token) { this.token = token; }
    }

    static Backend backend;
    static int port;
    static final Map<String, Conn> conns = new ConcurrentHashMap<>();

    /** Starts the stand-in on 127.0.0.1 (port 0 = a free port) and returns the bound port. */
    public static synchronized int start(int wantedPort) {
        if (backend != null) return port;
        try {
            String file = System.getProperty("standin.data", "stubs/server/data.json");
            Path p = Paths.get(file);
            if (!Files.exists(p) && System.getProperty("user.dir") != null) p = Paths.get(System.getProperty("user.dir"), file);
            backend = new Backend(new Json.Obj(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 50);
            server.createContext("/", Server::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; }));
            server.start();
            port = server.getAddress().getPort();
            Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "standin-feed"); t.setDaemon(true); return t; })
                    .scheduleAtFixedRate(() -> { try { backend.publishLive(); } catch (Exception e) { e.printStackTrace(); } }, 1, 1, TimeUnit.SECONDS);
            return port;
        } catch (IOException e) {
            backend = null;
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        int p = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in on http://127.0.0.1:" + p + "/");
        Thread.currentThread().join();
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "ERROR " + e);
        }
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.disposition != null) ex.getResponseHeaders().set("Content-Disposition", r.disposition);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
    }

    static Reply route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String[] parts = path.substring(1).split("/");
        if (parts[0].equals("pubsub")) return pubsub(parts.length > 1 ? parts[1] : "", q, body);
        if (parts[0].equals("client")) return new Reply("route66");
        if (path.equals("/api/AuthenticateTokenExchangeApp")) {
            String idToken;
            try { idToken = new Json.Obj(body).optString("external_token", ""); } catch (RuntimeException e) { idToken = ""; }
            Reply r = new Reply(backend.tokenExchange(idToken).toString());
            r.type = "application/json";
            return r;
        }
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) q.putAll(parse(body));
        else if (body.trim().startsWith("{")) { Json.Obj j = new Json.Obj(body); for (Iterator<String> it = j.keys(); it.hasNext(); ) { String k = it.next(); q.put(k, String.valueOf(j.get(k))); } }
        if (parts[0].equals("standin") && parts.length == 2) return backend.standin(parts[1], q);
        if (parts.length == 2 && (parts[0].equals("ApplicationServer") || parts[0].equals("AuthorizationServer") || parts[0].equals("ConfigurationServer"))) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Backend.User u = auth != null && auth.startsWith("Bearer ") ? backend.userOfToken(auth.substring(7).trim()) : null;
            if (u == null) return new Reply(401, "UNAUTHORIZED");
            return backend.call(parts[1], q, u);
        }
        return new Reply(404, "NOT FOUND");
    }

    static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- Web PubSub broker -----------------------------------------------------------------------
    static Reply pubsub(String op, Map<String, String> q, String body) throws Exception {
        String token = q.getOrDefault("access_token", "");
        if (!backend.pubSubTokens.containsKey(token)) return new Reply(401, "UNAUTHORIZED");
        if (op.equals("connect")) {
            String id = UUID.randomUUID().toString();
            conns.put(id, new Conn(token));
            return new Reply(id);
        }
        Conn c = conns.get(q.getOrDefault("connectionId", ""));
        if (c == null || !c.token.equals(token)) return new Reply(404, "UNKNOWN CONNECTION");
        String group = q.getOrDefault("group", "");
        switch (op) {
            case "join": c.groups.add(group); return new Reply("OK");
            case "send":
                publish(group, body);
                try { backend.onGroupMessage(group, body); } catch (RuntimeException e) { e.printStackTrace(); }  // a malformed command is dropped
                return new Reply("OK");
            case "poll": {
                List<Json.Obj> out = new ArrayList<>();
                Json.Obj first = c.queue.poll(20, TimeUnit.SECONDS);
                if (!conns.containsKey(q.get("connectionId"))) return new Reply(404, "STOPPED");
                if (first != null) { out.add(first); c.queue.drainTo(out); }
                Reply r = new Reply(new Json.Arr(out).toString());
                r.type = "application/json";
                return r;
            }
            case "stop": conns.remove(q.get("connectionId")); c.queue.offer(new Json.Obj()); return new Reply("OK");
        }
        return new Reply(404, "NOT FOUND");
    }

    /** Delivers a text message to every connection joined to the group. */
    static void publish(String group, String data) {
        for (Conn c : conns.values()) if (c.groups.contains(group)) c.queue.offer(new Json.Obj().put("group", group).put("data", data));
    }
    static boolean hasListeners(String group) {
        for (Conn c : conns.values()) if (c.groups.contains(group)) return true;
        return false;
    }

    static byte[] gzip(String s) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream z = new java.util.zip.GZIPOutputStream(b)) { z.write(s.getBytes(StandardCharsets.UTF_8)); }
        return b.toByteArray();
    }
}
