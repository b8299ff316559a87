/*
 * Part of the API stand-in (see ApiServer): the home tab's paths, computed from the seed's
 * "feedTags" (the index tabs: title, value, type; per tab its banners), "feeds" (feed items; the
 * tabs a feed shows in are its "streams", its author its "mediaId") and "media" (authors; "fans"
 * is the follower count before any user of the stand-in follows). A user's follows are the media
 * ids in the user's "follows" list.
 */
package com.lorridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class FeedApi {
    static final int PAGE_SIZE = 6;

    static void register(ApiServer s) {
        final Store store = s.store;
        // 616: the index tabs.
        s.on("2/timeline/tagBar", req -> {
            JsonArray bars = new JsonArray();
            for (JsonElement e : store.list("feedTags")) {
                JsonObject tag = e.getAsJsonObject();
                JsonObject bar = new JsonObject();
                bar.add("title", tag.get("title"));
                bar.add("value", tag.get("value"));
                bar.add("type", tag.get("type"));
                bars.add(bar);
            }
            JsonObject body = new JsonObject();
            body.add("tagBars", bars);
            return body;
        });
        // 596: a feed tab; type 2 is the first page with the tab's banners, type 1 the page at wp.
        s.on("3/timeline/index", req -> timeline(store, req));
        // 613: a style-buy tab, answered the same way.
        s.on("2/timeline/style", req -> timeline(store, req));
        // 618: feeds of the authors the user follows, and authors to follow.
        s.on("2/timeline/follow", req -> {
            JsonObject user = req.user();
            JsonArray follows = user == null ? new JsonArray() : Store.userList(user, "follows");
            JsonArray feeds = new JsonArray();
            for (JsonElement e : store.list("feeds")) {
                JsonObject feed = e.getAsJsonObject();
                if (feed.has("mediaId") && follows.contains(feed.get("mediaId"))) {
                    feeds.add(out(feed));
                }
            }
            Page page = new Page(feeds, req.param("wp"), PAGE_SIZE);
            JsonObject body = new JsonObject();
            body.add("list", page.answer("feeds", "wp", ""));
            String wp = req.param("wp");
            if (wp == null || wp.isEmpty()) {
                JsonArray medias = new JsonArray();
                for (JsonElement e : store.list("media")) {
                    JsonObject media = e.getAsJsonObject();
                    if (!follows.contains(media.get("mediaId"))) {
                        medias.add(mediaInfo(store, media, user));
                    }
                }
                JsonObject media = new JsonObject();
                // Among followed authors' feeds (showType 1) or, with none, as rows at the end (2).
                media.addProperty("showType", feeds.size() > 0 ? 1 : 2);
                media.add("medias", medias);
                body.add("media", media);
            }
            return body;
        });
        // 599 / 600: follow / unfollow an author.
        s.on("2/media/follow", req -> {
            JsonObject user = req.requireUser();
            JsonObject media = store.need("media", "mediaId", req.need("mediaId"));
            JsonArray follows = Store.userList(user, "follows");
            if (!follows.contains(media.get("mediaId"))) {
                follows.add(media.get("mediaId"));
            }
            return new JsonObject();
        });
        s.on("2/media/unFollow", req -> {
            JsonObject user = req.requireUser();
            JsonObject media = store.need("media", "mediaId", req.need("mediaId"));
            Store.userList(user, "follows").remove(media.get("mediaId"));
            return new JsonObject();
        });
    }

    private static Object timeline(Store store, Request req) throws ApiException {
        JsonObject tag = store.need("feedTags", "value", req.need("tag"));
        JsonArray feeds = new JsonArray();
        for (JsonElement e : store.list("feeds")) {
            JsonObject feed = e.getAsJsonObject();
            if (feed.has("streams") && feed.getAsJsonArray("streams").contains(tag.get("value"))) {
                feeds.add(out(feed));
            }
        }
        boolean first = !"1".equals(req.param("type"));
        JsonObject body = new JsonObject();
        body.add("feedWall", new Page(feeds, first ? null : req.param("wp"), PAGE_SIZE).answer("feeds", "wp", ""));
        if (first) {
            for (String key : new String[]{"slideBanners", "banners", "tagBanner", "xsjTouTiao"}) {
                if (tag.has(key)) {
                    body.add(key, tag.get(key));
                }
            }
        }
        return body;
    }

    /**
     * A feed as the app reads it (without the stand-in's own "streams").
     */
    static JsonObject out(JsonObject feed) {
        JsonObject copy = feed.deepCopy();
        copy.remove("streams");
        return copy;
    }

    /**
     * The author as the app reads it: its feed count, its followers (seed count plus the users
     * who follow it) and whether the user follows it.
     */
    static JsonObject mediaInfo(Store store, JsonObject media, JsonObject user) {
        JsonObject info = media.deepCopy();
        info.remove("fans");
        JsonPrimitive id = media.getAsJsonPrimitive("mediaId");
        int articles = 0;
        for (JsonElement e : store.list("feeds")) {
            if (id.equals(e.getAsJsonObject().get("mediaId"))) {
                articles++;
            }
        }
        int followers = media.has("fans") ? media.get("fans").getAsInt() : 0;
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("follows") && u.getAsJsonArray("follows").contains(id)) {
                followers++;
            }
        }
        info.addProperty("count", String.valueOf(articles));
        info.addProperty("followerCount", String.valueOf(followers));
        info.addProperty("followed", user != null && Store.userList(user, "follows").contains(id));
        return info;
    }
}
