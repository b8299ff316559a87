/*
 * Part of the API stand-in (see ApiServer): paging by the app's wp cursor. wp is the index of the
 * first element of the page ("" or missing: the first page); the answer carries the next wp and
 * isEnd.
 */
package com.lorridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Page {
    public final JsonArray items = new JsonArray();
    public final String wp;
    public final boolean isEnd;

    public Page(JsonArray all, String wp, int size) {
        int from = 0;
        try {
            from = wp == null || wp.isEmpty() ? 0 : Integer.parseInt(wp);
        } catch (NumberFormatException e) {
            from = 0;
        }
        int to = Math.min(all.size(), from + size);
        for (int i = from; i < to; i++) {
            items.add(all.get(i));
        }
        this.wp = String.valueOf(to);
        this.isEnd = to >= all.size();
    }

    /**
     * The answer of a paged list: the page under itemsKey, the next cursor (prefix + wp, "" after the
     * last page) under cursorKey, and "end".
     */
    public JsonObject answer(String itemsKey, String cursorKey, String prefix) {
        JsonObject body = new JsonObject();
        body.add(itemsKey, items);
        body.addProperty(cursorKey, isEnd ? "" : prefix + wp);
        body.addProperty("end", isEnd);
        return body;
    }
}
