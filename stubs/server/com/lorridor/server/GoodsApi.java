/*
 * Part of the API stand-in (see ApiServer): goods walls, the chosen tab, search and goods
 * favourites, computed from the seed's "goods" (itemId, title, price, shopId, cId, imageSrc,
 * width, height, favNum, time, chosenTags, desc, discount, link), "shops", "chosenTags",
 * "chosenThemes" and "sortBars" (title, key, the goods field it sorts by, defaultSort: 1 high to
 * low, 0 low to high). A signed-in user's favourite goods are the item ids in the user's
 * "favGoods"; a goods' favourite count is its seed favNum plus the users who keep it.
 */
package com.lorridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class GoodsApi {
    static final int PAGE_SIZE = 6;
    static final String FAV_GOODS = "favGoods";

    static void register(ApiServer s) {
        final Store store = s.store;
        // 594: the chosen tab's tags.
        s.on("2/category/tagBar", req -> {
            JsonArray tags = new JsonArray();
            for (JsonElement e : store.list("chosenTags")) {
                tags.add(e.getAsJsonObject().deepCopy());
            }
            JsonObject body = new JsonObject();
            body.add("tagBars", tags);
            return body;
        });
        // 582: one chosen tag's goods (wp: the index of the page's first goods) and, on the
        // first page, the tag's themes.
        s.on("2/category/index", req -> {
            String tag = req.need("tag");
            JsonObject user = req.user();
            JsonArray all = new JsonArray();
            for (JsonElement e : store.list("goods")) {
                JsonObject goods = e.getAsJsonObject();
                if (goods.getAsJsonArray("chosenTags").contains(new JsonPrimitive(tag))) {
                    all.add(singleGood(store, goods, user));
                }
            }
            Page page = new Page(all, req.param("wp"), PAGE_SIZE);
            JsonObject goodsResp = page.answer("singleGoods", "wp", "");
            JsonObject body = new JsonObject();
            body.add("singleGoodsResp", goodsResp);
            if (req.param("wp", "").isEmpty()) {
                JsonArray themes = new JsonArray();
                for (JsonElement e : store.list("chosenThemes")) {
                    JsonObject theme = e.getAsJsonObject();
                    if (theme.getAsJsonArray("chosenTags").contains(new JsonPrimitive(tag))) {
                        JsonObject info = new JsonObject();
                        info.add("title", theme.get("title"));
                        info.add("imageSrc", theme.get("imageSrc"));
                        info.add("link", theme.get("link"));
                        themes.add(info);
                    }
                }
                body.add("themeInfos", themes);
            }
            return body;
        });
        // 531: goods whose title holds the keyword q, as sort tabs and a sorted wall.
        s.on("2/search/index", req -> {
            final String q;
            Cursor cursor = Cursor.read(req.param("wp"));
            if (cursor != null) {
                q = cursor.scope;
            } else {
                q = req.need("q");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("goods")) {
                JsonObject goods = e.getAsJsonObject();
                if (goods.get("title").getAsString().toLowerCase(Locale.ROOT)
                        .contains(q.toLowerCase(Locale.ROOT))) {
                    found.add(goods);
                }
            }
            return sortedWall(store, req, found, q, cursor);
        });
        // 532: articles whose title holds the keyword q; the keyword travels on inside wp.
        s.on("2/search/article", req -> {
            Cursor cursor = Cursor.read(req.param("wp"));
            String q = cursor != null ? cursor.scope : req.need("q");
            JsonArray found = new JsonArray();
            for (JsonElement e : store.list("feeds")) {
                JsonObject feed = e.getAsJsonObject();
                if (feed.has("title") && feed.get("title").getAsString().contains(q)) {
                    found.add(FeedApi.out(feed));
                }
            }
            Page page = new Page(found, cursor == null ? "" : String.valueOf(cursor.offset), PAGE_SIZE);
            JsonObject body = new JsonObject();
            body.add("feeds", page.items);
            body.addProperty("wp", page.isEnd ? "" : new Cursor(q, "", 0, Integer.parseInt(page.wp)).toString());
            body.addProperty("end", page.isEnd);
            return body;
        });
        // 525 / 526: the signed-in user keeps or drops a goods; the answer is its new count.
        s.on("1/favorite/add", req -> {
            JsonObject user = req.requireUser();
            JsonObject goods = store.need("goods", "itemId", req.need("itemId"));
            JsonArray favs = Store.userList(user, FAV_GOODS);
            if (!favs.contains(goods.get("itemId"))) {
                favs.add(goods.get("itemId").getAsString());
            }
            return favNum(goods.get("itemId").getAsString(), store);
        });
        s.on("1/favorite/cancel", req -> {
            JsonObject user = req.requireUser();
            JsonObject goods = store.need("goods", "itemId", req.need("itemId"));
            Store.userList(user, FAV_GOODS).remove(goods.get("itemId"));
            return favNum(goods.get("itemId").getAsString(), store);
        });
    }

    private static JsonObject favNum(String itemId, Store store) {
        JsonObject body = new JsonObject();
        body.addProperty("favNum", favCount(store, store.find("goods", "itemId", itemId)));
        return body;
    }

    /**
     * The seed count plus every user who keeps the goods.
     */
    static int favCount(Store store, JsonObject goods) {
        int count = goods.get("favNum").getAsInt();
        for (JsonElement e : store.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.has(FAV_GOODS) && user.getAsJsonArray(FAV_GOODS).contains(goods.get("itemId"))) {
                count++;
            }
        }
        return count;
    }

    static boolean isFavorited(JsonObject user, JsonObject goods) {
        return user != null && user.has(FAV_GOODS) && user.getAsJsonArray(FAV_GOODS).contains(goods.get("itemId"));
    }

    static JsonObject shop(Store store, JsonObject goods) {
        JsonObject shop = store.find("shops", "shopId", goods.get("shopId").getAsString());
        return shop == null ? new JsonObject() : shop;
    }

    /**
     * The goods as a wall card (WallItem).
     */
    static JsonObject wallItem(Store store, JsonObject goods, JsonObject user) {
        JsonObject shop = shop(store, goods);
        JsonObject item = new JsonObject();
        item.add("id", goods.get("itemId"));
        item.add("title", goods.get("title"));
        item.add("price", goods.get("price"));
        item.add("imageSrc", goods.get("imageSrc"));
        item.add("width", goods.get("width"));
        item.add("height", goods.get("height"));
        item.add("link", goods.get("link"));
        item.add("cId", goods.get("cId"));
        item.add("discount", goods.get("discount"));
        if (shop.has("shopName")) {
            item.add("shopName", shop.get("shopName"));
            item.add("verified", shop.get("verified"));
        }
        item.addProperty("favNum", favCount(store, goods));
        item.addProperty("favorited", isFavorited(user, goods));
        return item;
    }

    /**
     * The goods as a chosen-list card (SingleGood).
     */
    static JsonObject singleGood(Store store, JsonObject goods, JsonObject user) {
        JsonObject shop = shop(store, goods);
        JsonObject category = store.find("categories", "cId", goods.get("cId").getAsString());
        JsonObject item = new JsonObject();
        item.addProperty("type", "item");
        item.add("itemId", goods.get("itemId"));
        item.add("title", goods.get("title"));
        item.add("price", goods.get("price"));
        item.add("imageSrc", goods.get("imageSrc"));
        item.add("w", goods.get("width"));
        item.add("h", goods.get("height"));
        item.add("desc", goods.get("desc"));
        item.add("link", goods.get("link"));
        if (shop.has("shopName")) {
            item.add("shopName", shop.get("shopName"));
            item.add("verified", shop.get("verified"));
        }
        if (category != null) {
            item.add("category", category.get("title"));
        }
        item.addProperty("cFav", favCount(store, goods));
        item.addProperty("isFavorited", isFavorited(user, goods));
        return item;
    }

    /**
     * The sort tabs and one page of the goods as a wall, sorted by the sort tab whose key the
     * request names (its value 1: high to low, 0: low to high; none named: the first tab in its
     * default order). A later page's wp carries the scope, sort and position on.
     */
    static JsonObject sortedWall(Store store, Request req, List<JsonObject> goods, String scope, Cursor cursor) {
        JsonArray bars = store.list("sortBars");
        JsonObject bar = bars.get(0).getAsJsonObject();
        int order = bar.get("defaultSort").getAsInt();
        if (cursor != null) {
            JsonObject named = store.find("sortBars", "key", cursor.key);
            if (named != null) {
                bar = named;
                order = cursor.order;
            }
        } else {
            for (JsonElement e : bars) {
                String value = req.param(e.getAsJsonObject().get("key").getAsString());
                if (value != null && !value.isEmpty()) {
                    bar = e.getAsJsonObject();
                    order = "1".equals(value) ? 1 : 0;
                    break;
                }
            }
        }
        final String field = bar.get("field").getAsString();
        final int sign = order == 1 ? -1 : 1;
        List<JsonObject> sorted = new ArrayList<>(goods);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return sign * Double.compare(sortValue(store, a, field), sortValue(store, b, field));
            }
        });
        JsonObject user = req.user();
        JsonArray items = new JsonArray();
        for (JsonObject g : sorted) {
            items.add(wallItem(store, g, user));
        }
        Page page = new Page(items, cursor == null ? "" : String.valueOf(cursor.offset), PAGE_SIZE);
        JsonObject wall = new JsonObject();
        wall.add("wallItems", page.items);
        wall.addProperty("wallparams", page.isEnd ? ""
                : new Cursor(scope, bar.get("key").getAsString(), order, Integer.parseInt(page.wp)).toString());
        wall.addProperty("end", page.isEnd);
        JsonArray sortBar = new JsonArray();
        for (JsonElement e : bars) {
            JsonObject out = new JsonObject();
            out.add("title", e.getAsJsonObject().get("title"));
            out.add("key", e.getAsJsonObject().get("key"));
            out.add("defaultSort", e.getAsJsonObject().get("defaultSort"));
            sortBar.add(out);
        }
        JsonObject body = new JsonObject();
        body.add("sortBar", sortBar);
        body.add("wall", wall);
        return body;
    }

    private static double sortValue(Store store, JsonObject goods, String field) {
        if ("favNum".equals(field)) {
            return favCount(store, goods);
        }
        String v = goods.get(field).getAsString().replaceAll("[^0-9.]", "");
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    /**
     * A wall's paging state as the app sends it back in wp: scope (a category id or keyword),
     * sort key, sort order and the index of the next goods.
     */
    static class Cursor {
        private static final String SEP = "|";
        final String scope;
        final String key;
        final int order;
        final int offset;

        Cursor(String scope, String key, int order, int offset) {
            this.scope = scope;
            this.key = key;
            this.order = order;
            this.offset = offset;
        }

        /**
         * The cursor in wp, or null when wp is missing or not one.
         */
        static Cursor read(String wp) {
            if (wp == null) {
                return null;
            }
            String[] parts = wp.split("\\|", -1);
            if (parts.length != 4) {
                return null;
            }
            try {
                return new Cursor(parts[0], parts[1], Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return scope + SEP + key + SEP + order + SEP + offset;
        }
    }
}
