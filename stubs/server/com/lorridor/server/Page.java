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
        int from = from(wp);
        int to = Math.min(all.size(), from + size);
        for (int i = from; i < to; i++) {
            items.add(all.get(i));
        }
        this.wp = String.valueOf(to);
        this.isEnd = to >= all.size();
    }

    /**
     * The index a cursor names: 0 for none, a negative or a non-number.
     */
    static int from(String wp) {
        try {
            return wp == null || wp.isEmpty() ? 0 : Math.max(0, Integer.parseInt(wp));
        } catch (NumberFormatException e) {
            return 0;
        }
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
