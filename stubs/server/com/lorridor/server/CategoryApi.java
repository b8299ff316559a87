/*
 * Part of the API stand-in (see ApiServer): the category paths, computed from the seed's
 * "categories" (cId, title, parentId, imageSrc, status) and, for the category walls, its "goods"
 * (see GoodsApi).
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
        // 515: a first-level category's sub-categories and, page by page (wp: the index of the
        // page's first goods), the goods of all of them.
        s.on("2/category/levelone", req -> {
            JsonObject top = store.need("categories", "cId", req.need("cId"));
            String cId = top.get("cId").getAsString();
            JsonArray subs = new JsonArray();
            for (JsonElement c : store.list("categories")) {
                if (c.getAsJsonObject().get("parentId").getAsString().equals(cId)) {
                    subs.add(menuItem(c.getAsJsonObject()));
                }
            }
            JsonObject user = req.user();
            JsonArray items = new JsonArray();
            for (JsonElement e : store.list("goods")) {
                if (inCategory(store, e.getAsJsonObject(), cId)) {
                    items.add(GoodsApi.wallItem(store, e.getAsJsonObject(), user));
                }
            }
            Page page = new Page(items, req.param("wp"), GoodsApi.PAGE_SIZE);
            JsonObject wall = page.answer("wallItems", "wallparams", "");
            JsonObject body = new JsonObject();
            body.add("categoryItemList", subs);
            body.add("wall", wall);
            body.addProperty("showCustomFilter", false);
            return body;
        });
        // 516: a category's sort tabs and its goods sorted by the tab the request names.
        s.on("2/category/leveltwo", req -> {
            GoodsApi.Cursor cursor = GoodsApi.Cursor.read(req.param("wp"));
            String cId = cursor != null ? cursor.scope : req.need("cId");
            store.need("categories", "cId", cId);
            java.util.List<JsonObject> goods = new java.util.ArrayList<>();
            for (JsonElement e : store.list("goods")) {
                if (inCategory(store, e.getAsJsonObject(), cId)) {
                    goods.add(e.getAsJsonObject());
                }
            }
            return GoodsApi.sortedWall(store, req, goods, cId, cursor);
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

    /**
     * Whether the goods is in the category or in one of its sub-categories.
     */
    static boolean inCategory(Store store, JsonObject goods, String cId) {
        String own = goods.get("cId").getAsString();
        if (own.equals(cId)) {
            return true;
        }
        JsonObject category = store.find("categories", "cId", own);
        return category != null && category.get("parentId").getAsString().equals(cId);
    }
}
