/*
 * Part of the API stand-in (see ApiServer): the feed pages' paths. A feed ("feeds", seed of the
 * home tab) is read with its body from "feedDetails" (feedId, coverImage, modules, tags, itemGroup;
 * a feed without one gets its text as the body), its author from "media", its comments from
 * CommentApi (the comment object of a feed is its id, type FEED_COMMENT_TYPE). Likes and favourites
 * of a user are the feed ids in the user's "likes" and "feedFavs" lists; a feed's counts are its
 * seed likeCount / favCount plus the users who like / favour it.
 */
package com.lorridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Registers the feed detail, extra-info, like, favourite, tag-wall and author-page handlers on the
 * ApiServer, and each handler reads the shared Store by id and fails through need when the feed,
 * author or other record is absent. Like and favourite handlers first change the signed-in user's
 * own list through toggle, which adds an id only once and removes it on cancel, and then recount
 * it with count. Count scans every user on each call, so no total is ever stored and all handlers
 * see a change at once. The detail and extra-info handlers share addCounts and shareInfo, and the
 * detail lists at most MORE_FEEDS other feeds of the same author. Tag walls keep feeds whose title
 * contains the tag or whose detail has a tag with that exact title, add the cover only when wp is
 * empty, and page through Page with FeedApi.PAGE_SIZE.
 */
class FeedDetailApi {
    static final int FEED_COMMENT_TYPE = 2;
    static final int MORE_FEEDS = 3;

    static void register(ApiServer s) {
        final Store store = s.store;
        // 614: a feed with its body, author, first page of comments and more feeds of its author.
        s.on("2/feed/detail", req -> {
            JsonObject feed = store.need("feeds", "id", req.need("feedId"));
            JsonObject user = req.user();
            String id = feed.get("id").getAsString();
            JsonObject detail = store.find("feedDetails", "feedId", id);
            JsonObject body = new JsonObject();
            body.add("title", feed.get("title"));
            body.add("time", feed.get("time"));
            if (detail != null && detail.has("coverImage")) {
                body.add("coverImage", detail.get("coverImage"));
            }
            if (feed.has("hasVideo") && feed.get("hasVideo").getAsBoolean() && feed.has("video")) {
                body.add("video", feed.get("video"));
            }
            if (detail != null && detail.has("modules")) {
                body.add("modules", detail.get("modules"));
            } else {
                JsonArray modules = new JsonArray();
                JsonObject text = new JsonObject();
                text.addProperty("type", "text");
                String content = feed.has("content") ? feed.get("content").getAsString() : "";
                text.addProperty("value", content.isEmpty() ? feed.get("title").getAsString() : content);
                modules.add(text);
                body.add("modules", modules);
            }
            for (String key : new String[]{"tags", "itemGroup"}) {
                if (detail != null && detail.has(key)) {
                    body.add(key, detail.get(key));
                }
            }
            JsonObject media = feed.has("mediaId") ? store.find("media", "mediaId", feed.get("mediaId").getAsString()) : null;
            if (media != null) {
                JsonObject info = FeedApi.mediaInfo(store, media, user);
                body.add("mediaId", media.get("mediaId"));
                body.add("source", media.get("name"));
                body.add("avatar", media.get("avatar"));
                body.add("mediaRole", media.get("mediaRole"));
                body.add("mediaLink", media.get("link"));
                body.add("isFollowed", info.get("followed"));
                JsonArray more = new JsonArray();
                for (JsonElement e : store.list("feeds")) {
                    JsonObject other = e.getAsJsonObject();
                    if (more.size() < MORE_FEEDS && other != feed && media.get("mediaId").equals(other.get("mediaId"))) {
                        more.add(FeedApi.out(other));
                    }
                }
                body.add("more", more);
            }
            addCounts(store, body, feed, user);
            body.add("comments", CommentApi.page(store, id, 0));
            body.add("shareInfo", shareInfo(store, feed));
            return body;
        });
        // 608: the like / favourite / comment / share bar of a web feed.
        s.on("2/feed/extraInfo", req -> {
            JsonObject feed = store.need("feeds", "id", req.need("feedId"));
            JsonObject body = FeedApi.out(feed);
            addCounts(store, body, feed, req.user());
            JsonObject share = shareInfo(store, feed);
            body.add("shareTitle", share.get("title"));
            body.add("shareDesc", share.get("desc"));
            body.add("shareImage", share.get("image"));
            body.add("shareLink", share.get("link"));
            return body;
        });
        // 619 / 620: like / unlike; answers the feed's like count.
        s.on("2/like/feedAdd", req -> like(store, req, true));
        s.on("2/like/feedCancel", req -> like(store, req, false));
        // 601 / 602: favourite / unfavourite; answers the feed's favourite count.
        s.on("2/favorite/feedAdd", req -> fav(store, req, true));
        s.on("2/favorite/feedCancel", req -> fav(store, req, false));
        // 609: the feeds of a tag (a tag of their body, or a word of their title), with its cover.
        s.on("2/feed/tag", req -> tagWall(store, req, false));
        // 615: the goods feeds of a style tag, with its cover.
        s.on("2/feed/style", req -> tagWall(store, req, true));
        // 606: an author with a page of its feeds.
        s.on("3/media/detail", req -> {
            JsonObject media = store.need("media", "mediaId", req.need("mediaId"));
            JsonArray feeds = new JsonArray();
            for (JsonElement e : store.list("feeds")) {
                JsonObject feed = e.getAsJsonObject();
                if (media.get("mediaId").equals(feed.get("mediaId"))) {
                    feeds.add(FeedApi.out(feed));
                }
            }
            JsonObject body = new JsonObject();
            body.add("mediaInfo", FeedApi.mediaInfo(store, media, req.user()));
            body.add("feedWall", new Page(feeds, req.param("wp"), FeedApi.PAGE_SIZE).answer("feeds", "wp", ""));
            return body;
        });
    }

    private static Object like(Store store, Request req, boolean add) throws ApiException {
        JsonObject user = req.requireUser();
        JsonObject feed = store.need("feeds", "id", req.need("feedId"));
        toggle(Store.userList(user, "likes"), feed.get("id"), add);
        JsonObject body = new JsonObject();
        body.addProperty("likeCount", count(store, feed, "likeCount", "likes"));
        return body;
    }

    private static Object fav(Store store, Request req, boolean add) throws ApiException {
        JsonObject user = req.requireUser();
        JsonObject feed = store.need("feeds", "id", req.need("feedId"));
        toggle(Store.userList(user, "feedFavs"), feed.get("id"), add);
        JsonObject body = new JsonObject();
        body.addProperty("favNum", count(store, feed, "favCount", "feedFavs"));
        return body;
    }

    private static void toggle(JsonArray list, JsonElement id, boolean add) {
        if (add && !list.contains(id)) {
            list.add(id);
        } else if (!add) {
            list.remove(id);
        }
    }

    /**
     * The feed's seed count plus the users whose list holds it.
     */
    static int count(Store store, JsonObject feed, String seedField, String userList) {
        int n = feed.has(seedField) ? feed.get(seedField).getAsInt() : 0;
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has(userList) && u.getAsJsonArray(userList).contains(feed.get("id"))) {
                n++;
            }
        }
        return n;
    }

    private static void addCounts(Store store, JsonObject body, JsonObject feed, JsonObject user) {
        JsonPrimitive id = feed.getAsJsonPrimitive("id");
        body.addProperty("likeCount", count(store, feed, "likeCount", "likes"));
        body.addProperty("favCount", count(store, feed, "favCount", "feedFavs"));
        body.addProperty("liked", user != null && Store.userList(user, "likes").contains(id));
        body.addProperty("isFavorited", user != null && Store.userList(user, "feedFavs").contains(id));
        body.addProperty("cmtCount", CommentApi.of(store, id.getAsString()).size());
        body.add("commentObjId", id);
        body.addProperty("commentType", FEED_COMMENT_TYPE);
        body.addProperty("cmtLink", "xsj://comment?objId=" + id.getAsString() + "&type=" + FEED_COMMENT_TYPE);
    }

    private static JsonObject shareInfo(Store store, JsonObject feed) {
        JsonObject share = new JsonObject();
        share.add("title", feed.get("title"));
        share.addProperty("desc", feed.has("content") && !feed.get("content").getAsString().isEmpty()
                ? feed.get("content").getAsString() : feed.get("title").getAsString());
        share.addProperty("image", feed.has("image") ? feed.getAsJsonObject("image").get("src").getAsString() : "");
        share.addProperty("link", "${server}/h5/feed/" + feed.get("id").getAsString());
        return share;
    }

    private static Object tagWall(Store store, Request req, boolean goodsOnly) throws ApiException {
        String tag = req.need("tag");
        JsonArray feeds = new JsonArray();
        for (JsonElement e : store.list("feeds")) {
            JsonObject feed = e.getAsJsonObject();
            if (goodsOnly && !(feed.has("hasItem") && feed.get("hasItem").getAsBoolean())) {
                continue;
            }
            if (hasTag(store, feed, tag)) {
                feeds.add(FeedApi.out(feed));
            }
        }
        JsonObject body = new JsonObject();
        String wp = req.param("wp");
        if (wp == null || wp.isEmpty()) {
            JsonObject cover = store.find("feedTagCovers", "tag", tag);
            if (cover != null) {
                JsonObject out = cover.deepCopy();
                out.remove("tag");
                body.add("feedTagCover", out);
            }
        }
        body.add("feedWall", new Page(feeds, wp, FeedApi.PAGE_SIZE).answer("feeds", "wp", ""));
        return body;
    }

    private static boolean hasTag(Store store, JsonObject feed, String tag) {
        if (feed.get("title").getAsString().contains(tag)) {
            return true;
        }
        JsonObject detail = store.find("feedDetails", "feedId", feed.get("id").getAsString());
        if (detail != null && detail.has("tags")) {
            for (JsonElement t : detail.getAsJsonArray("tags")) {
                if (tag.equals(t.getAsJsonObject().get("title").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }
}
