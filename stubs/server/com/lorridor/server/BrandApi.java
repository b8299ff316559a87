/*
 * Part of the API stand-in (see ApiServer): the brand paths, computed from the seed's "brands"
 * (brandId, name, logo, background, intro, tips, recommend), "brandGroups" (title, brandIds),
 * "brandTags" (title, value, type) and "brandTopics" (a brand's sale: id, brandId, tags, type,
 * recommend, groupId, timeTitle, prices, pictures, the goods itemId it sells).
 */
package com.lorridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class BrandApi {
    static final int PAGE_SIZE = 5;

    static void register(ApiServer s) {
        final Store store = s.store;
        // 577: the brand tab. Always the tags; without wp the recommended brands; with a tag also
        // that tag's recommended topics (first page) and a page of its other topics.
        s.on("2/brand/index", req -> {
            String tag = req.param("tag");
            String wp = req.param("wp");
            JsonObject body = new JsonObject();
            if (tag != null && !tag.isEmpty() && store.find("brandTags", "value", tag) == null) {
                throw new ApiException(ApiException.NOT_FOUND, "没有这个标签");
            }
            JsonArray tagBars = new JsonArray();
            for (JsonElement e : store.list("brandTags")) {
                tagBars.add(e.deepCopy());
            }
            body.add("tagBars", tagBars);
            boolean firstPage = wp == null || wp.isEmpty();
            if (firstPage) {
                JsonArray recBrands = new JsonArray();
                for (JsonElement e : store.list("brands")) {
                    JsonObject b = e.getAsJsonObject();
                    if (b.has("recommend") && b.get("recommend").getAsBoolean()) {
                        JsonObject r = new JsonObject();
                        r.addProperty("imageSrc", str(b, "logo"));
                        r.addProperty("tips", str(b, "tips"));
                        r.addProperty("link", shopLink(b));
                        recBrands.add(r);
                    }
                }
                body.add("recommendBrands", recBrands);
            }
            if (tag != null && !tag.isEmpty()) {
                JsonArray recTopics = new JsonArray();
                JsonArray others = new JsonArray();
                for (JsonElement e : store.list("brandTopics")) {
                    JsonObject t = e.getAsJsonObject();
                    if (!hasTag(t, tag)) {
                        continue;
                    }
                    if (t.has("recommend") && t.get("recommend").getAsBoolean()) {
                        recTopics.add(topicItem(t));
                    } else {
                        others.add(topicItem(t));
                    }
                }
                if (firstPage) {
                    body.add("recommendTopics", recTopics);
                }
                page(body, others, wp);
            }
            return body;
        });

        // 578: one brand topic with its brand, pictures and the links to buy and to the brand.
        s.on("2/brand/topic", req -> {
            JsonObject t = store.need("brandTopics", "id", req.need("topicId"));
            JsonObject b = store.need("brands", "brandId", str(t, "brandId"));
            JsonObject body = new JsonObject();
            JsonObject brand = new JsonObject();
            brand.addProperty("name", str(b, "name"));
            brand.addProperty("logo", str(b, "logo"));
            brand.addProperty("intro", str(b, "intro"));
            brand.addProperty("link", shopLink(b));
            body.add("brand", brand);
            body.addProperty("brandName", str(b, "name"));
            for (String k : new String[]{"title", "curPrice", "originPrice", "publishTime", "desc"}) {
                body.addProperty(k, str(t, k));
            }
            body.addProperty("soldOut", t.get("soldOut").getAsBoolean());
            body.add("coverImages", t.get("coverImages").deepCopy());
            body.addProperty("coverW", t.get("coverW").getAsInt());
            body.addProperty("coverH", t.get("coverH").getAsInt());
            body.add("detailImages", t.get("detailImages").deepCopy());
            body.addProperty("link", "xsj://detail_index?itemId=" + str(t, "itemId"));
            body.addProperty("moreLink", shopLink(b));
            return body;
        });

        // 579: the brand groups, each a grid of brands that open their shops.
        s.on("2/brand/list", req -> {
            JsonArray groups = new JsonArray();
            for (JsonElement e : store.list("brandGroups")) {
                JsonObject g = e.getAsJsonObject();
                JsonArray items = new JsonArray();
                for (JsonElement id : g.getAsJsonArray("brandIds")) {
                    JsonObject b = store.find("brands", "brandId", id.getAsString());
                    if (b != null) {
                        JsonObject item = new JsonObject();
                        item.addProperty("imageSrc", str(b, "logo"));
                        item.addProperty("link", shopLink(b));
                        items.add(item);
                    }
                }
                JsonObject group = new JsonObject();
                group.addProperty("title", str(g, "title"));
                group.add("brandItems", items);
                groups.add(group);
            }
            JsonObject body = new JsonObject();
            body.add("brands", groups);
            return body;
        });
        // 555: every brand of the store as one grid.
        s.on("1/shop/brand", req -> {
            JsonArray brands = new JsonArray();
            for (JsonElement e : store.list("brands")) {
                JsonObject item = new JsonObject();
                item.addProperty("imageSrc", str(e.getAsJsonObject(), "logo"));
                item.addProperty("link", shopLink(e.getAsJsonObject()));
                brands.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("brands", brands);
            return body;
        });

        // 581: a brand's shop: its header and a page of its topics (newest group first as seeded).
        s.on("2/brand/brandshop", req -> {
            JsonObject b = store.need("brands", "brandId", req.need("brandId"));
            JsonObject body = new JsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("name", str(b, "name"));
            info.addProperty("imageSrc", str(b, "logo"));
            info.addProperty("background", str(b, "background"));
            info.addProperty("intro", str(b, "intro"));
            info.addProperty("tips", str(b, "tips"));
            info.addProperty("link", shopLink(b));
            body.add("brandInfo", info);
            JsonArray topics = new JsonArray();
            for (JsonElement e : store.list("brandTopics")) {
                JsonObject t = e.getAsJsonObject();
                if (str(t, "brandId").equals(str(b, "brandId"))) {
                    topics.add(topicItem(t));
                }
            }
            page(body, topics, req.param("wp"));
            return body;
        });
    }

    private static void page(JsonObject body, JsonArray all, String wp) {
        Page page = new Page(all, wp, PAGE_SIZE);
        body.add("topics", page.items);
        body.addProperty("wp", page.wp);
        body.addProperty("end", page.isEnd);
    }

    private static boolean hasTag(JsonObject topic, String tag) {
        for (JsonElement e : topic.getAsJsonArray("tags")) {
            if (e.getAsString().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    static String shopLink(JsonObject brand) {
        return "xsj://brand_shop?brandId=" + str(brand, "brandId");
    }

    /** A topic as the lists show it (BrandTopic's fields), linking to its detail. */
    private static JsonObject topicItem(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "groupId", "timeTitle", "publishTime", "curPrice",
                "originPrice", "tips", "tag", "imageSrc"}) {
            o.addProperty(k, str(t, k));
        }
        o.addProperty("type", t.get("type").getAsInt());
        o.addProperty("soldOut", t.get("soldOut").getAsBoolean());
        o.addProperty("link", "xsj://brand_detail?topicId=" + str(t, "id"));
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
