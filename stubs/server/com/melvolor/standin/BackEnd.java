// Stand-in for the taxi company's back-end (REST API, websocket, SMS gateway, payment pages) and for
// Google's web APIs: one HTTP server and one websocket server on 127.0.0.1, for runs and tests only.
package com.melvolor.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvolor.networking.AbstractApiModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackEnd {

    /** One API call as a handler sees it. */
    public static final class Call {
        public String method;
        /** What follows the endpoint's path, e.g. "42.json" after ".../tour/start/". */
        public String rest;
        public Map<String, String> query = new HashMap<>();
        public JsonObject body = new JsonObject();
        public byte[] raw;
        public State.User user;
        public String sessionKey;

        public String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** The id in the path, e.g. 42 from "42.json". */
        public String id() {
            String r = rest.startsWith("/") ? rest.substring(1) : rest;
            int cut = r.indexOf('.');
            if (cut < 0) cut = r.indexOf('/');
            return cut < 0 ? r : r.substring(0, cut);
        }
    }

    /** An endpoint: returns the object sent back as JSON (a String is sent as it is). */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    static final Gson GSON = new Gson();
    private static BackEnd running;

    public final State state;
    public final SocketServer socket;
    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Endpoints that answer without a session. */
    private final List<String> open = new ArrayList<>();
    private final List<String[]> paths = new ArrayList<>();
    private final Map<String, Endpoint> pages = new HashMap<>();
    /** How many times each endpoint, by its URL constant, has answered. */
    public final Map<String, Integer> answered = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Starts the stand-in once for this JVM on free ports and points the app's address settings at it.
     * Must run before the app's AbstractApiModel class is first loaded.
     */
    public static synchronized BackEnd start() throws Exception {
        if (running == null) {
            running = new BackEnd(State.seed());
        }
        return running;
    }

    private BackEnd(State state) throws Exception {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
        socket = new SocketServer(this);
        socket.start();
        socket.ready.await();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("melvolor.server.url", base);
        System.setProperty("melvolor.google.url", base);
        System.setProperty("melvolor.socket.url", "ws://127.0.0.1:" + socket.getPort() + "/websocket");
        // The URL constants of the app, read after the settings above are in place.
        for (Field f : AbstractApiModel.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                f.setAccessible(true);
                String value = (String) f.get(null);
                if (value != null) paths.add(new String[]{f.getName(), value});
            }
        }
        Accounts.register(this);
        Passengers.register(this);
        Drivers.register(this);
        Services.register(this);
        Payments.register(this);
        Google.register(this);
    }

    /** Value of one of the app's AbstractApiModel constants. */
    public String constant(String name) {
        for (String[] p : paths) if (p[0].equals(name)) return p[1];
        throw new IllegalArgumentException(name);
    }

    /** Registers an endpoint under the name of the app's URL constant that names its path. */
    public void on(String urlConstant, Endpoint endpoint) {
        endpoints.put(urlConstant, endpoint);
    }

    /** The endpoint registered under the URL constant, or null. */
    public Endpoint endpoint(String urlConstant) {
        return endpoints.get(urlConstant);
    }

    /** Registers an endpoint that needs no session (login, sign-up, version check...). */
    public void onOpen(String urlConstant, Endpoint endpoint) {
        on(urlConstant, endpoint);
        open.add(urlConstant);
    }

    /** Registers a path of the stand-in's own (Google web APIs, payment pages). */
    public void page(String path, Endpoint endpoint) {
        pages.put(path, endpoint);
    }

    /** The app's success answer. */
    public static JsonObject success(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "SUCCESS");
        o.addProperty("statusCode", 200);
        o.add("messages", GSON.toJsonTree(new String[]{message}));
        return o;
    }

    /** The app's business error answer. */
    public static JsonObject error(int statusCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "ERROR-BUSSINESS");
        o.addProperty("statusCode", statusCode);
        o.add("messages", GSON.toJsonTree(new String[]{message}));
        return o;
    }

    private void serve(HttpExchange exchange) {
        Object answer;
        int status = 200;
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) call.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            call.raw = readAll(exchange.getRequestBody());
            String text = new String(call.raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                call.body = JsonParser.parseString(text).getAsJsonObject();
            }
            call.sessionKey = exchange.getRequestHeaders().getFirst(constant("X_API_KEY"));
            if (call.sessionKey == null) {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                if (cookie != null && cookie.startsWith("session=")) call.sessionKey = cookie.substring(8);
            }
            call.user = state.bySession(call.sessionKey);
            answer = route(path, call);
            if (answer instanceof JsonObject && ((JsonObject) answer).has("statusCode")
                    && ((JsonObject) answer).get("statusCode").getAsInt() == 401) {
                status = 401;
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = error(500, String.valueOf(e));
            status = 500;
        }
        try {
            byte[] out = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                    answer instanceof String && ((String) answer).startsWith("<") ? "text/html" : "application/json");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private Object route(String path, Call call) throws Exception {
        // Longest matching URL constant wins: ".../tour/start/" before ".../tour/".
        String best = null;
        int bestLength = -1;
        for (String[] p : paths) {
            if (!endpoints.containsKey(p[0])) continue;
            String full = fullPath(p[1]);
            if (full != null && path.startsWith(full) && full.length() > bestLength) {
                best = p[0];
                bestLength = full.length();
            }
        }
        if (best == null) {
            for (Map.Entry<String, Endpoint> page : pages.entrySet()) {
                if (path.startsWith(page.getKey())) {
                    call.rest = path.substring(page.getKey().length());
                    return page.getValue().handle(call);
                }
            }
            return error(404, "No such service: " + path);
        }
        call.rest = path.substring(bestLength);
        if (call.user == null && !open.contains(best)) {
            return error(401, "Session expired");
        }
        Object answer = endpoints.get(best).handle(call);
        answered.merge(best, 1, Integer::sum);
        return answer;
    }

    /** The path part of an app URL constant, as it reaches this server. */
    private String fullPath(String constant) {
        String url = constant.startsWith("http") ? constant
                : constant.startsWith("/") ? constant("SERVER_BASE_IP") + constant : constant("SERVER_BASE_API_URL") + constant;
        try {
            String p = new URI(url.replace(" ", "%20").replaceAll("[?&=]+$", "")).getRawPath();
            return p == null || p.isEmpty() || p.equals("/") ? null : p;
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The back-end's websocket: takes REG and GPS, and sends the app's messages to a registered user. */
    public static final class SocketServer extends WebSocketServer {
        final java.util.concurrent.CountDownLatch ready = new java.util.concurrent.CountDownLatch(1);
        private final BackEnd backEnd;
        /** Open connections by user id. */
        public final Map<String, WebSocket> byUser = new ConcurrentHashMap<>();
        /** Every text message received, in order. */
        public final List<String> received = Collections.synchronizedList(new ArrayList<>());

        SocketServer(BackEnd backEnd) {
            super(new InetSocketAddress("127.0.0.1", 0));
            this.backEnd = backEnd;
            setReuseAddr(true);
        }

        /** The Cookie header each connection was opened with, in order. */
        public final List<String> cookies = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            cookies.add(handshake.getFieldValue("Cookie"));
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            byUser.values().remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            received.add(message);
            String[] parts = message.split("`");
            if (parts.length >= 2 && parts[0].equals("REG")) {
                State.User user = backEnd.state.bySession(parts.length > 3 ? parts[3] : null);
                if (user != null && user.id.equals(parts[1])) {
                    byUser.put(user.id, conn);
                    conn.send("SRE");
                } else {
                    conn.send("ERR");
                }
            } else if (parts.length >= 5 && parts[0].equals("GPS")) {
                backEnd.state.driverMoved(parts[1], Double.parseDouble(parts[3]), Double.parseDouble(parts[4]));
            }
        }

        /** Sends a message to the user's open connection; false when the user is not connected. */
        public boolean sendTo(String userId, String message) {
            WebSocket conn = byUser.get(userId);
            if (conn == null || !conn.isOpen()) return false;
            conn.send(message);
            return true;
        }

        /** Drops the user's connection without a closing handshake, as a lost network does; false when not connected. */
        public boolean drop(String userId) {
            WebSocket conn = byUser.remove(userId);
            if (conn == null) return false;
            conn.closeConnection(org.java_websocket.framing.CloseFrame.ABNORMAL_CLOSE, "dropped");
            return true;
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            ready.countDown();
        }
    }
}
