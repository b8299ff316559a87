/*
 * Part of the API stand-in (see ApiServer): its data. The seed files (every *.json in the seed
 * folder, each an object whose keys are collections) are merged into one tree that the handlers
 * read and change; sessions map a cookie value to a user id.
 */
package com.lorridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
    public static final String SESSION_COOKIE = "xsj_session";
    public static final String DEFAULT_SEED = "stubs/server/seed";

    private final JsonObject data = new JsonObject();
    private final Map<String, String> sessions = new HashMap<>();
    private int nextId = 100000;

    public static Store load() throws IOException {
        return load(new File(System.getProperty("xsj.seed", DEFAULT_SEED)));
    }

    public static Store load(File seedDir) throws IOException {
        Store store = new Store();
        File[] files = seedDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no seed folder " + seedDir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File f : files) {
            JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : part.entrySet()) {
                store.data.add(e.getKey(), e.getValue());
            }
        }
        return store;
    }

    /**
     * A top-level collection of the seed (an empty one is created when missing).
     */
    public JsonArray list(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    /**
     * A top-level object of the seed (an empty one is created when missing).
     */
    public JsonObject object(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonObject());
        }
        return data.getAsJsonObject(key);
    }

    /**
     * The element of the collection whose field equals value, or null.
     */
    public JsonObject find(String key, String field, String value) {
        for (JsonElement e : list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Like find, but a not-found failure when there is no such element.
     */
    public JsonObject need(String key, String field, String value) throws ApiException {
        JsonObject o = value == null ? null : find(key, field, value);
        if (o == null) {
            throw new ApiException(ApiException.NOT_FOUND, "内容不存在");
        }
        return o;
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public String openSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    public void closeSession(String token) {
        sessions.remove(token);
    }

    public JsonObject userBySession(String token) {
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : find("users", "userId", userId);
    }

    /**
     * A list kept on the user (favourites, follows, ...), created empty on first use.
     */
    public static JsonArray userList(JsonObject user, String key) {
        if (!user.has(key)) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }
}
