/*
 * Part of the API stand-in (see ApiServer): the category paths, computed from the seed's
 * "categories" (cId, title, parentId, imageSrc, status).
 */
package com.lorridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class CategoryApi {
    static void register(ApiServer s) {
        final Store store = s.store;
        // 514: one menu per top-level category, its items the sub-categories.
        s.on("2/category/menu", req -> {
            JsonArray menus = new JsonArray();
            for (JsonElement e : store.list("categories")) {
                JsonObject top = e.getAsJsonObject();
                if (!top.get("parentId").getAsString().isEmpty()) {
                    continue;
                }
                JsonArray items = new JsonArray();
                for (JsonElement c : store.list("categories")) {
                    JsonObject sub = c.getAsJsonObject();
                    if (sub.get("parentId").getAsString().equals(top.get("cId").getAsString())) {
                        items.add(menuItem(sub));
                    }
                }
                JsonObject menu = new JsonObject();
                menu.addProperty("title", top.get("title").getAsString());
                menu.add("categoryItems", items);
                menus.add(menu);
            }
            JsonObject body = new JsonObject();
            body.add("categoryMenuList", menus);
            return body;
        });
    }

    static JsonObject menuItem(JsonObject category) {
        JsonObject item = new JsonObject();
        item.addProperty("cId", category.get("cId").getAsString());
        item.addProperty("label", category.get("title").getAsString());
        item.addProperty("imageSrc", category.get("imageSrc").getAsString());
        item.addProperty("status", category.get("status").getAsInt());
        item.addProperty("link", "xsj://category_level_two?cId=" + category.get("cId").getAsString()
                + "&title=" + category.get("title").getAsString());
        return item;
    }
}
