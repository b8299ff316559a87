/*
 * Part of the API stand-in (see ApiServer): paging by the app's wp cursor. wp is the index of the
 * first element of the page ("" or missing: the first page); the answer carries the next wp and
 * isEnd.
 */
package com.lorridor.server;

import com.google.gson.JsonArray;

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
}
