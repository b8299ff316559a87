/*
 * Stand-in for the app's REST server (a small working replacement, run in-process on 127.0.0.1 by the
 * tests and the start script). It answers the paths of NetworkApi, computing each answer from its
 * Store (seed files in stubs/server/seed, changed by what the app sends). Envelope: see MessageHead.
 */
package com.lorridor.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer {
    /**
     * Computes the body of the answer to one path; throws ApiException for a failure answer.
     */
    public interface Handler {
        Object handle(Request req) throws ApiException;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String API_PREFIX = "/api/";

    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastActivity;
    private volatile String lastSession;
    private HttpServer http;
    private String base;

    public ApiServer(Store store) {
        this.store = store;
        Routes.register(this);
    }

    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * Starts on a free port of 127.0.0.1 and returns the server's base, e.g. http://127.0.0.1:40001.
     */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public String getBase() {
        return base;
    }

    /**
     * Each request as "METHOD path?query" (POST: the form fields after a space), oldest first.
     */
    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /**
     * The session cookie the newest request carried, or null when it carried none.
     */
    public String getLastSession() {
        return lastSession;
    }

    /**
     * True when no request is being answered and none came in the last quietMs.
     */
    public boolean isQuiet(long quietMs) {
        return inFlight.get() == 0 && System.currentTimeMillis() - lastActivity >= quietMs;
    }

    private void serve(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        lastActivity = System.currentTimeMillis();
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Placeholder.png(path));
                return;
            }
            Request req = new Request(store, ex.getRequestMethod(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Cookie"),
                    readAll(ex.getRequestBody()));
            lastSession = req.session();
            String name = path.startsWith(API_PREFIX) ? path.substring(API_PREFIX.length()) : path;
            log.add(ex.getRequestMethod() + " " + name + (ex.getRequestURI().getRawQuery() == null ? "" : "?"
                    + ex.getRequestURI().getRawQuery()) + ("POST".equals(ex.getRequestMethod()) ? " " + req.form() : ""));
            JsonObject head = new JsonObject();
            Handler handler = routes.get(name);
            try {
                if (handler == null) {
                    throw new ApiException(ApiException.NOT_FOUND, "unknown path " + name);
                }
                Object body;
                synchronized (store) {
                    body = handler.handle(req);
                }
                head.addProperty("code", body instanceof Notice ? 1 : 0);
                head.addProperty("msg", body instanceof Notice ? ((Notice) body).msg : "ok");
                head.add("body", GSON.toJsonTree(body instanceof Notice ? ((Notice) body).body : body));
            } catch (ApiException e) {
                head.addProperty("code", e.code);
                head.addProperty("msg", e.getMessage());
            }
            String json = GSON.toJson(head).replace("${server}", base);
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            lastActivity = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A success that asks the app to look at its body (envelope code 1).
     */
    public static class Notice {
        final String msg;
        final Object body;

        public Notice(String msg, Object body) {
            this.msg = msg;
            this.body = body;
        }
    }
}
