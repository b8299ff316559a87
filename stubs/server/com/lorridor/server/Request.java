/*
 * Part of the API stand-in (see ApiServer): one request's parameters (query, form or multipart
 * fields), uploaded files, and the signed-in user its session cookie names.
 */
package com.lorridor.server;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final String method;
    private final Store store;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> form = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final String session;

    Request(Store store, String method, String rawQuery, String contentType, String cookie, byte[] body) {
        this.store = store;
        this.method = method;
        parseUrlEncoded(rawQuery, params);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9), body);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        }
        params.putAll(form);
        session = cookieValue(cookie, Store.SESSION_COOKIE);
    }

    /**
     * The parameter, or null when it was not sent.
     */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String defValue) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? defValue : v;
    }

    /**
     * The parameter; a failure answer when it is missing or empty.
     */
    public String need(String name) throws ApiException {
        String v = params.get(name);
        if (v == null || v.isEmpty()) {
            throw new ApiException(ApiException.BAD_REQUEST, "缺少参数 " + name);
        }
        return v;
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    public Map<String, String> form() {
        return form;
    }

    public String session() {
        return session;
    }

    /**
     * The signed-in user, or null.
     */
    public JsonObject user() {
        return store.userBySession(session);
    }

    /**
     * The signed-in user; the "please sign in" failure when there is none.
     */
    public JsonObject requireUser() throws ApiException {
        JsonObject user = user();
        if (user == null) {
            throw new ApiException(ApiException.NOT_SIGNED_IN, "请先登录");
        }
        return user;
    }

    private static String cookieValue(String cookie, String name) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return decode(kv[1]);
            }
        }
        return null;
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
    }

    private void parseMultipart(String boundary, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            int n = headers.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name, bytes);
            } else {
                form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
