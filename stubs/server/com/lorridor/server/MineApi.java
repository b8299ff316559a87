/*
 * Part of the API stand-in (see ApiServer): the user's own lists, computed from the store. The
 * init answer's categories are "initCategoryAll" (the all-goods tab) and the categories of the
 * seed's "categories" that some goods carries. A user's favourite goods / styles are the ids in the
 * user's "favGoods" / "favStyles" (kept by GoodsApi / TopicApi), newest last; the media a user
 * follows are the ids in the user's "follows" (kept by FeedApi). "writers" names the media each
 * writing user publishes as: its published articles are that media's "feeds", its drafts the
 * "drafts" with its userId. A media's fans are the media in "mediaFans" plus the media of every
 * writing user who follows it. Cursors the app sends back alone carry what they page:
 * "<scope>|<index>".
 */
package com.lorridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

class MineApi {
    static final int GOODS_PAGE = 6;
    static final int STYLE_PAGE = 6;
    static final int FOLLOW_PAGE = 2;
    static final int FANS_PAGE = 6;
    static final int ARTICLE_PAGE = 6;

    static void register(ApiServer s) {
        final Store store = s.store;
        // 530: the start-up configuration with the goods categories.
        s.on("2/init/index", req -> {
            JsonArray categories = new JsonArray();
            categories.add(store.object("initCategoryAll").deepCopy());
            for (JsonElement e : store.list("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (store.find("goods", "cId", c.get("cId").getAsString()) != null) {
                    JsonObject item = new JsonObject();
                    item.add("name", c.get("title"));
                    item.add("cId", c.get("cId"));
                    categories.add(item);
                }
            }
            JsonObject config = new JsonObject();
            config.add("categories", categories);
            JsonObject body = new JsonObject();
            body.add("configInfo", config);
            return body;
        });
        // 527: the signed-in user's favourite goods of category cId ("" or "0": all), newest first.
        s.on("2/favorite/list", req -> {
            JsonObject user = req.requireUser();
            String[] cursor = cursor(req.param("wp"));
            String cId = cursor != null ? cursor[0] : req.param("cId", "0");
            JsonArray all = new JsonArray();
            for (String itemId : newestFirst(Store.userList(user, GoodsApi.FAV_GOODS))) {
                JsonObject goods = store.find("goods", "itemId", itemId);
                if (goods != null && ("0".equals(cId) || cId.equals(goods.get("cId").getAsString()))) {
                    all.add(GoodsApi.wallItem(store, goods, user));
                }
            }
            Page page = new Page(all, cursor == null ? "" : cursor[1], GOODS_PAGE);
            return wall(page, cId);
        });
        // 528 (the ids kept on the device) and 610 (the history ids): the goods of the ids sent, in
        // the order sent.
        ApiServer.Handler goodsByIds = req -> {
            JsonObject user = req.user();
            JsonArray items = new JsonArray();
            for (String itemId : ids(req.need("itemIds"))) {
                JsonObject goods = store.find("goods", "itemId", itemId);
                if (goods != null) {
                    items.add(GoodsApi.wallItem(store, goods, user));
                }
            }
            return wall(new Page(items, "", items.size()), "");
        };
        s.on("2/favorite/local", goodsByIds);
        s.on("2/history/item", goodsByIds);
        // 544: the signed-in user's favourite styles, newest first.
        s.on("1/favorite/styleList", req -> {
            JsonObject user = req.requireUser();
            JsonArray all = new JsonArray();
            for (String styleId : newestFirst(Store.userList(user, "favStyles"))) {
                JsonObject st = store.find("styles", "styleId", styleId);
                if (st != null) {
                    all.add(TopicApi.styleListItem(st, user));
                }
            }
            Page page = new Page(all, req.param("wp"), STYLE_PAGE);
            return page.answer("styles", "wp", "");
        });
        // 545: the styles of the ids kept on the device, in the order sent.
        s.on("1/favorite/styleLocal", req -> {
            JsonObject user = req.user();
            JsonArray styles = new JsonArray();
            for (String styleId : ids(req.need("styleIds"))) {
                JsonObject st = store.find("styles", "styleId", styleId);
                if (st != null) {
                    styles.add(TopicApi.styleListItem(st, user));
                }
            }
            JsonObject body = new JsonObject();
            body.add("styles", styles);
            body.addProperty("wp", "");
            body.addProperty("end", true);
            return body;
        });
        // 598: the media the signed-in user follows, the latest followed first.
        s.on("2/media/myFollow", req -> {
            JsonObject user = req.requireUser();
            JsonArray all = new JsonArray();
            for (String mediaId : newestFirst(Store.userList(user, "follows"))) {
                JsonObject media = store.find("media", "mediaId", mediaId);
                if (media != null) {
                    all.add(FeedApi.mediaInfo(store, media, user));
                }
            }
            return new Page(all, req.param("wp"), FOLLOW_PAGE).answer("medias", "wp", "");
        });
        // 624: the fans of the signed-in user's media (none for a user who does not write).
        s.on("3/media/myFollower", req -> {
            JsonObject user = req.requireUser();
            JsonArray all = new JsonArray();
            String mediaId = mediaOf(store, user.get("userId").getAsString());
            if (mediaId != null) {
                List<String> fanIds = new ArrayList<>();
                JsonObject fans = store.find("mediaFans", "mediaId", mediaId);
                if (fans != null) {
                    for (JsonElement e : fans.getAsJsonArray("fanMediaIds")) {
                        fanIds.add(e.getAsString());
                    }
                }
                for (JsonElement e : store.list("users")) {
                    JsonObject u = e.getAsJsonObject();
                    String fanMedia = mediaOf(store, u.get("userId").getAsString());
                    if (fanMedia != null && !fanIds.contains(fanMedia)
                            && Store.userList(u, "follows").contains(new JsonPrimitive(mediaId))) {
                        fanIds.add(fanMedia);
                    }
                }
                for (String id : fanIds) {
                    JsonObject media = store.find("media", "mediaId", id);
                    if (media != null) {
                        all.add(FeedApi.mediaInfo(store, media, user));
                    }
                }
            }
            return new Page(all, req.param("wp"), FANS_PAGE).answer("medias", "wp", "");
        });
        // 630: the signed-in writer's articles of type "publish" or "draft".
        s.on("3/writer/index", req -> {
            JsonObject user = req.requireUser();
            String[] cursor = cursor(req.param("wp"));
            String type = cursor != null ? cursor[0] : req.need("type");
            String userId = user.get("userId").getAsString();
            JsonArray all = new JsonArray();
            if ("draft".equals(type)) {
                for (JsonElement e : store.list("drafts")) {
                    JsonObject d = e.getAsJsonObject();
                    if (userId.equals(d.get("userId").getAsString())) {
                        JsonObject a = d.deepCopy();
                        a.remove("draftId");
                        a.remove("userId");
                        all.add(a);
                    }
                }
            } else {
                String mediaId = mediaOf(store, userId);
                for (JsonElement e : store.list("feeds")) {
                    JsonObject feed = e.getAsJsonObject();
                    if (mediaId != null && feed.has("mediaId") && mediaId.equals(feed.get("mediaId").getAsString())) {
                        JsonObject a = new JsonObject();
                        a.add("title", feed.get("title"));
                        a.add("time", feed.get("time"));
                        a.add("content", feed.get("content"));
                        a.add("link", feed.get("link"));
                        if (feed.has("image") && feed.get("image").isJsonObject()) {
                            a.add("image", feed.getAsJsonObject("image").get("src"));
                        }
                        all.add(a);
                    }
                }
            }
            Page page = new Page(all, cursor == null ? "" : cursor[1], ARTICLE_PAGE);
            return page.answer("articles", "wp", type + "|");
        });
        // 611: the feeds of the history ids sent, in the order sent.
        s.on("2/history/feed", req -> {
            JsonArray feeds = new JsonArray();
            for (String feedId : ids(req.need("feedIds"))) {
                JsonObject feed = store.find("feeds", "id", feedId);
                if (feed != null) {
                    feeds.add(FeedApi.out(feed));
                }
            }
            JsonObject body = new JsonObject();
            body.add("feeds", feeds);
            body.addProperty("wp", "");
            body.addProperty("end", true);
            return body;
        });
    }

    /**
     * The media the user writes as, or null.
     */
    static String mediaOf(Store store, String userId) {
        JsonObject writer = store.find("writers", "userId", userId);
        return writer == null ? null : writer.get("mediaId").getAsString();
    }

    /**
     * The ids of a list that grows at its end, the latest first.
     */
    private static List<String> newestFirst(JsonArray ids) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : ids) {
            out.add(0, e.getAsString());
        }
        return out;
    }

    /**
     * The ids the app sends in Arrays.toString form, e.g. "[a, b, c]".
     */
    private static List<String> ids(String sent) {
        List<String> out = new ArrayList<>();
        String inner = sent.trim();
        if (inner.startsWith("[") && inner.endsWith("]")) {
            inner = inner.substring(1, inner.length() - 1);
        }
        for (String id : inner.split(",")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    /**
     * "<scope>|<index>" from wp, or null when wp is missing or not one.
     */
    private static String[] cursor(String wp) {
        if (wp == null) {
            return null;
        }
        String[] parts = wp.split("\\|", -1);
        return parts.length == 2 ? parts : null;
    }

    private static JsonObject wall(Page page, String scope) {
        JsonObject wall = page.answer("wallItems", "wallparams", scope + "|");
        JsonObject body = new JsonObject();
        body.add("wall", wall);
        return body;
    }
}
