/*
 * Part of the API stand-in (see ApiServer): the goods detail, goods web bar, shop and group-buy
 * paths. Goods, shops and favourites are GoodsApi's ("goods", "shops", the users' favourites);
 * this area's seed (items.json) adds "itemDetails" (a goods' pictures, attributes, review tags,
 * sales...), "shopDetails" (a shop's intro, scores, stars), "shopExamines" (inspection records),
 * "tuanTopics" and "tuans" (group-buy lists and deals, their times in seconds relative to the
 * stand-in's start: startsIn / endsIn).
 */
package com.lorridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ItemApi {
    private static final int SHOP_PAGE = 5;
    private static final int TUAN_PAGE = 4;

    static void register(ApiServer s) {
        final Store store = s.store;
        final long t0 = System.currentTimeMillis();
        // 517: the goods detail, computed from the goods, its detail extras, its shop and the
        // signed-in user's favourites.
        s.on("1/item/detail", req -> {
            JsonObject goods = store.need("goods", "itemId", req.need("itemId"));
            return detail(store, goods, req.user());
        });
        // 595: the bar under the goods web page.
        s.on("2/item/extraInfo", req -> {
            JsonObject goods = store.need("goods", "itemId", req.need("itemId"));
            String itemId = str(goods, "itemId");
            JsonObject body = new JsonObject();
            body.addProperty("favCount", GoodsApi.favCount(store, goods));
            body.addProperty("isFavorited", GoodsApi.isFavorited(req.user(), goods));
            body.addProperty("cmtCount", commentCount(store, itemId));
            body.addProperty("cmtLink", "xsj://comment?objId=" + itemId + "&type=item");
            body.addProperty("link", buyLink(itemId));
            body.addProperty("shopLink", "xsj://shop_index?shopId=" + str(goods, "shopId"));
            body.add("shareTitle", goods.get("title"));
            body.add("shareDesc", goods.get("desc"));
            body.add("shareImage", goods.get("imageSrc"));
            body.addProperty("shareLink", "${server}/web/item/" + itemId);
            return body;
        });
        // 591: a shop's head.
        s.on("2/shop/info", req -> {
            JsonObject shop = store.need("shops", "shopId", req.need("shopId"));
            JsonObject more = extra(store, "shopDetails", "shopId", str(shop, "shopId"));
            JsonObject body = new JsonObject();
            body.add("shopName", shop.get("shopName"));
            body.add("icon", shop.get("logo"));
            body.add("verified", shop.get("verified"));
            for (String f : new String[]{"desc", "favNum", "star", "shopUrl", "city", "source", "sourceName", "rankImage"}) {
                if (more.has(f)) {
                    body.add(f, more.get(f));
                }
            }
            body.addProperty("link", "xsj://shop_index?shopId=" + str(shop, "shopId"));
            body.add("shopScores", scores(more));
            return body;
        });
        // 592: a shop's goods as cards, paged.
        s.on("2/shop/choice", req -> {
            String shopId = req.need("shopId");
            store.need("shops", "shopId", shopId);
            JsonArray all = new JsonArray();
            for (JsonElement e : store.list("goods")) {
                JsonObject g = e.getAsJsonObject();
                if (shopId.equals(str(g, "shopId"))) {
                    all.add(GoodsApi.singleGood(store, g, req.user()));
                }
            }
            Page page = new Page(all, req.param("wp"), SHOP_PAGE);
            return page.answer("singleGoods", "wp", "");
        });
        // 593: a shop's inspection records, newest first as seeded, paged.
        s.on("2/shop/examine", req -> {
            String shopId = req.need("shopId");
            store.need("shops", "shopId", shopId);
            JsonArray all = new JsonArray();
            for (JsonElement e : store.list("shopExamines")) {
                JsonObject x = e.getAsJsonObject();
                if (shopId.equals(str(x, "shopId"))) {
                    JsonObject r = new JsonObject();
                    for (String f : new String[]{"title", "time", "resCode", "imageType", "images"}) {
                        r.add(f, x.get(f));
                    }
                    r.addProperty("link", "${server}/web/examine/" + str(x, "examineId"));
                    all.add(r);
                }
            }
            Page page = new Page(all, req.param("wp"), SHOP_PAGE);
            return page.answer("examines", "wp", "");
        });
        // 564: a group-buy list. The first page names the list (topicId); a later page sends
        // only wp, which carries the list and the position ("tp1:4").
        s.on("2/tuan/topic", req -> {
            String wp = req.param("wp", "");
            String topicId = wp.contains(":") ? wp.substring(0, wp.indexOf(':')) : req.need("topicId");
            JsonObject topic = store.need("tuanTopics", "topicId", topicId);
            JsonArray all = new JsonArray();
            for (JsonElement id : topic.getAsJsonArray("tuanIds")) {
                all.add(tuanItem(store.need("tuans", "tuanId", id.getAsString()), t0));
            }
            Page page = new Page(all, wp.contains(":") ? wp.substring(wp.indexOf(':') + 1) : "", TUAN_PAGE);
            boolean allSoon = page.items.size() > 0;
            for (JsonElement e : page.items) {
                allSoon &= e.getAsJsonObject().get("status").getAsInt() == 1;
            }
            JsonObject wall = page.answer("tuanItems", "wp", topicId + ":");
            JsonObject body = new JsonObject();
            body.add("tuanWall", wall);
            body.addProperty("line", allSoon ? "kt" : str(topic, "line"));
            JsonArray banners = new JsonArray();
            if (!wp.contains(":")) {
                for (JsonElement e : topic.getAsJsonArray("banners")) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    b.addProperty("countDown", Math.max(0, b.remove("endsIn").getAsLong() - elapsed(t0)));
                    banners.add(b);
                }
            }
            body.add("banners", banners);
            return body;
        });
        // 562: one deal, its status from the time now, its favourite state from the goods.
        s.on("2/tuan/detail", req -> {
            JsonObject tuan = store.need("tuans", "tuanId", req.need("tuanId"));
            JsonObject goods = store.need("goods", "itemId", str(tuan, "itemId"));
            JsonObject body = new JsonObject();
            for (String f : new String[]{"title", "curPrice", "price", "joinCount", "saleCount", "attributes",
                    "coverImages", "mainImage", "detailImages", "itemId"}) {
                body.add(f, tuan.get(f));
            }
            int status = tuanStatus(tuan, t0);
            body.addProperty("status", status);
            body.addProperty("countDown", tuanCountDown(tuan, status, t0));
            body.addProperty("favCount", GoodsApi.favCount(store, goods));
            body.addProperty("isFavorited", GoodsApi.isFavorited(req.user(), goods));
            body.add("rCId", goods.get("cId"));
            body.addProperty("url", buyLink(str(goods, "itemId")));
            body.addProperty("h5url", "${server}/web/item/" + str(goods, "itemId"));
            return body;
        });
    }

    static JsonObject detail(Store store, JsonObject goods, JsonObject user) {
        String itemId = str(goods, "itemId");
        JsonObject more = extra(store, "itemDetails", "itemId", itemId);
        JsonObject info = new JsonObject();
        info.addProperty("itemId", itemId);
        for (String f : new String[]{"title", "price", "desc", "discount", "cId"}) {
            info.add(f, goods.get(f));
        }
        info.add("rCId", goods.get("cId"));
        info.add("coverImage", goods.get("imageSrc"));
        info.addProperty("coverW", str(goods, "width"));
        info.addProperty("coverH", str(goods, "height"));
        for (String f : new String[]{"oPrice", "source", "sales", "rate", "rateCount", "auctionImages", "detailImages",
                "attributes", "reference", "referenceAvatar", "referenceComment", "publishTime"}) {
            if (more.has(f)) {
                info.add(f, more.get(f));
            }
        }
        int favCount = GoodsApi.favCount(store, goods);
        info.addProperty("favCount", favCount);
        info.addProperty("isFavorited", GoodsApi.isFavorited(user, goods));
        if (more.has("withCounts")) {
            JsonArray counts = new JsonArray();
            counts.add(kv("销量", str(more, "sales"), null, false));
            counts.add(kv("收藏", String.valueOf(favCount), null, true));
            counts.add(kv("评论", String.valueOf(commentCount(store, itemId)),
                    "xsj://comment?objId=" + itemId + "&type=item", false));
            info.add("counts", counts);
        }
        if (more.has("shopTags")) {
            JsonObject tag = new JsonObject();
            JsonArray tags = more.getAsJsonArray("shopTags");
            int total = 0;
            for (JsonElement e : tags) {
                total += e.getAsJsonObject().get("count").getAsInt();
            }
            tag.add("shopTags", tags);
            tag.addProperty("total", total);
            info.add("tag", tag);
        }
        info.addProperty("url", buyLink(itemId));
        info.addProperty("h5url", "${server}/web/item/" + itemId);

        JsonObject shop = GoodsApi.shop(store, goods);
        JsonObject shopMore = extra(store, "shopDetails", "shopId", str(goods, "shopId"));
        JsonObject shopInfo = new JsonObject();
        shopInfo.add("shopName", shop.get("shopName"));
        for (String f : new String[]{"city", "source", "rankImage"}) {
            shopInfo.add(f, shopMore.get(f));
        }
        shopInfo.addProperty("link", "xsj://shop_index?shopId=" + str(goods, "shopId"));
        shopInfo.add("shopScores", scores(shopMore));

        // Recommended: the other goods of the same category.
        JsonArray items = new JsonArray();
        for (JsonElement e : store.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (!itemId.equals(str(g, "itemId")) && str(goods, "cId").equals(str(g, "cId")) && items.size() < 3) {
                items.add(GoodsApi.wallItem(store, g, user));
            }
        }
        JsonObject recommendation = new JsonObject();
        recommendation.addProperty("scale", 1.0f);
        recommendation.add("items", items);

        JsonObject body = new JsonObject();
        body.add("itemInfo", info);
        body.add("shopInfo", shopInfo);
        body.add("recommendation", recommendation);
        if (more.has("banner")) {
            body.add("banner", more.get("banner"));
        }
        return body;
    }

    static JsonObject tuanItem(JsonObject tuan, long t0) {
        JsonObject item = new JsonObject();
        for (String f : new String[]{"tuanId", "title", "curPrice", "price", "reduce", "label", "joinCount"}) {
            item.add(f, tuan.get(f));
        }
        item.add("imageSrc", tuan.getAsJsonObject("mainImage").get("src"));
        int status = tuanStatus(tuan, t0);
        item.addProperty("status", status);
        item.addProperty("countDown", tuanCountDown(tuan, status, t0));
        item.addProperty("link", "xsj://tuan_detail?tuanId=" + str(tuan, "tuanId"));
        return item;
    }

    /**
     * 1 starting soon, 2 on sale, 3 sold out, 4 off sale (ended or taken off).
     */
    static int tuanStatus(JsonObject tuan, long t0) {
        long now = elapsed(t0);
        if (tuan.has("offSale") || now >= tuan.get("endsIn").getAsLong()) {
            return 4;
        }
        if (now < tuan.get("startsIn").getAsLong()) {
            return 1;
        }
        return tuan.has("soldOut") ? 3 : 2;
    }

    /**
     * Seconds until the deal starts (status 1) or ends (2, 3); 0 once over.
     */
    static long tuanCountDown(JsonObject tuan, int status, long t0) {
        long now = elapsed(t0);
        long until = status == 1 ? tuan.get("startsIn").getAsLong() : tuan.get("endsIn").getAsLong();
        return Math.max(0, until - now);
    }

    private static long elapsed(long t0) {
        return (System.currentTimeMillis() - t0) / 1000;
    }

    private static JsonObject scores(JsonObject shopMore) {
        JsonObject scores = new JsonObject();
        if (shopMore.has("scores")) {
            for (String k : new String[]{"descMath", "serviceAttitude", "deliverySpeed"}) {
                JsonArray pair = shopMore.getAsJsonObject("scores").getAsJsonArray(k);
                JsonObject score = new JsonObject();
                score.add("score", pair.get(0));
                score.add("compare", pair.get(1));
                scores.add(k, score);
            }
        }
        return scores;
    }

    private static JsonObject kv(String key, String value, String link, boolean favTag) {
        JsonObject kv = new JsonObject();
        kv.addProperty("key", key);
        kv.addProperty("value", value);
        kv.addProperty("link", link);
        kv.addProperty("favTag", favTag);
        return kv;
    }

    /**
     * The comments kept on the goods (the comment area's "comments", objId = the item id).
     */
    private static int commentCount(Store store, String itemId) {
        int n = 0;
        for (JsonElement e : store.list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("objId") && itemId.equals(c.get("objId").getAsString())) {
                n++;
            }
        }
        return n;
    }

    private static String buyLink(String itemId) {
        return "${server}/web/buy/" + itemId;
    }

    private static JsonObject extra(Store store, String key, String field, String value) {
        JsonObject o = store.find(key, field, value);
        return o == null ? new JsonObject() : o;
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
