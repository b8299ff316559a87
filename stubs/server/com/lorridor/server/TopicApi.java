/*
 * Part of the API stand-in (see ApiServer): the topic, theme and style paths, computed from the
 * seed's "topicTags" (the topic list's tabs: title, value), "topics" (topicId, tag, cover and
 * share fields, favCount/commentCount before any user of the stand-in, "moduleItems" in the app's
 * module form where a goods entry names a goods "itemId" of the "goods" collection, "hotTopicIds",
 * "more", "wallType" with "wallGoods" (goods itemIds, with fields used when the goods lacks them) or
 * "wallStyleIds"), "themes" (themeId, moduleItems),
 * "themeReplies" (id, themeId, userId, text, optional image, created, thumbsBy: user ids) and
 * "styles" (styleId, tag, title, picture, description, favCount, images with labels, goods groups,
 * comments). A user's favourites are the ids in the user's "favTopics" / "favStyles" lists.
 * Cursors that the app sends back alone (walls, replies) carry the object they page:
 * "<id>|<index>".
 */
package com.lorridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class TopicApi {
    static final int TOPIC_PAGE = 4;
    static final int WALL_PAGE = 4;
    static final int REPLY_PAGE = 4;
    static final int STYLE_PAGE = 4;

    static void register(ApiServer s) {
        final Store store = s.store;
        // 550: a page of topics (of the tab "tag" when sent) with the tabs.
        s.on("1/topic/list", req -> {
            String tag = req.param("tag", "");
            JsonArray all = new JsonArray();
            for (JsonElement e : store.list("topics")) {
                JsonObject t = e.getAsJsonObject();
                if (tag.isEmpty() || tag.equals(str(t, "tag"))) {
                    all.add(topicItem(t));
                }
            }
            Page page = new Page(all, req.param("wp"), TOPIC_PAGE);
            JsonArray bars = new JsonArray();
            for (JsonElement e : store.list("topicTags")) {
                JsonObject bar = new JsonObject();
                bar.add("title", e.getAsJsonObject().get("title"));
                bar.add("value", e.getAsJsonObject().get("value"));
                bars.add(bar);
            }
            JsonObject body = new JsonObject();
            body.add("topicItems", page.items);
            body.addProperty("wp", page.wp);
            body.addProperty("end", page.isEnd);
            body.add("tagBars", bars);
            return body;
        });
        // 551: a topic's modules, base info, hot topics, "more" and the wall's first cursor.
        s.on("2/topic/detail", req -> {
            JsonObject t = store.need("topics", "topicId", req.need("topicId"));
            JsonObject user = req.user();
            JsonObject info = new JsonObject();
            for (String f : new String[]{"title", "author", "publishTime", "bgColor", "shareDesc", "shareImage",
                    "shareLink", "readCount", "favCount", "commentCount"}) {
                if (t.has(f)) {
                    info.add(f, t.get(f));
                }
            }
            info.addProperty("topicInfoEmpty", !t.has("author"));
            info.addProperty("commentLink", "xsj://comment?objId=" + str(t, "topicId") + "&type=2");
            info.addProperty("isFavorited", user != null && Store.userList(user, "favTopics").contains(t.get("topicId")));
            JsonArray modules = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("moduleItems")) {
                modules.add(module(store, e.getAsJsonObject().deepCopy(), user));
            }
            JsonArray hot = new JsonArray();
            if (t.has("hotTopicIds")) {
                for (JsonElement id : t.getAsJsonArray("hotTopicIds")) {
                    JsonObject h = store.find("topics", "topicId", id.getAsString());
                    if (h != null) {
                        hot.add(topicItem(h));
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.add("topicBaseInfo", info);
            body.add("moduleItems", modules);
            body.add("topicItems", hot);
            if (t.has("more")) {
                body.add("topicMoreInfo", t.get("more"));
            }
            if (t.has("wallType")) {
                body.add("wallType", t.get("wallType"));
                body.addProperty("wallWp", str(t, "topicId") + "|0");
            }
            return body;
        });
        // 560: a page of the topic's goods wall.
        s.on("2/topic/detailWall", req -> {
            String[] cursor = cursor(req);
            JsonObject t = store.need("topics", "topicId", cursor[0]);
            JsonObject user = req.user();
            JsonArray all = new JsonArray();
            for (JsonElement e : array(t, "wallGoods")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                JsonObject goods = store.find("goods", "itemId", str(g, "itemId"));
                if (goods != null) {
                    for (java.util.Map.Entry<String, JsonElement> f : goods.entrySet()) {
                        g.add(f.getKey(), f.getValue());
                    }
                    g.addProperty("favNum", GoodsApi.favCount(store, goods));
                }
                all.add(wallItem(str(g, "itemId"), g, user));
            }
            Page page = new Page(all, cursor[1], WALL_PAGE);
            JsonObject wall = page.answer("wallItems", "wallparams", cursor[0] + "|");
            JsonObject body = new JsonObject();
            body.add("wall", wall);
            body.add("categoryItemList", new JsonArray());
            return body;
        });
        // 561: a page of the topic's style wall.
        s.on("2/topic/detailStyleWall", req -> {
            String[] cursor = cursor(req);
            JsonObject t = store.need("topics", "topicId", cursor[0]);
            JsonArray all = new JsonArray();
            for (JsonElement id : array(t, "wallStyleIds")) {
                JsonObject st = store.find("styles", "styleId", id.getAsString());
                if (st != null) {
                    all.add(styleListItem(st, req.user()));
                }
            }
            return stylePage(all, cursor[0], cursor[1]);
        });
        // 565 / 566: add / cancel a topic favourite.
        s.on("2/favorite/topicAdd", req -> fav(store, req, "topics", "topicId", "favTopics", true));
        s.on("2/favorite/topicCancel", req -> fav(store, req, "topics", "topicId", "favTopics", false));
        // 541 / 542: add / cancel a style favourite.
        s.on("1/favorite/styleAdd", req -> fav(store, req, "styles", "styleId", "favStyles", true));
        s.on("1/favorite/styleCancel", req -> fav(store, req, "styles", "styleId", "favStyles", false));
        // 557: the style wall of a tag; later pages by the cursor alone.
        s.on("2/style/wall", req -> {
            String tag;
            String from;
            String wp = req.param("wp", "");
            if (wp.contains("|")) {
                tag = wp.substring(0, wp.indexOf('|'));
                from = wp.substring(wp.indexOf('|') + 1);
            } else {
                tag = req.need("tag");
                from = wp;
            }
            JsonArray all = new JsonArray();
            for (JsonElement e : store.list("styles")) {
                JsonObject st = e.getAsJsonObject();
                if (tag.equals(str(st, "tag"))) {
                    all.add(styleListItem(st, req.user()));
                }
            }
            return stylePage(all, tag, from);
        });
        // 537: a style: pictures with labels, goods by group, comments.
        s.on("1/style/detail", req -> {
            JsonObject st = store.need("styles", "styleId", req.need("styleId"));
            JsonObject user = req.user();
            JsonObject body = new JsonObject();
            body.add("styleId", st.get("styleId"));
            body.add("description", st.get("description"));
            body.add("favCount", st.get("favCount"));
            body.addProperty("isFavorited", user != null && Store.userList(user, "favStyles").contains(st.get("styleId")));
            body.add("shareLink", st.get("shareLink"));
            body.add("styleImageInfos", st.get("images"));
            body.add("itemsGroup", st.get("itemsGroup"));
            JsonArray comments = new JsonArray();
            for (JsonElement e : array(st, "comments")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                JsonObject author = store.find("users", "userId", str(c, "userId"));
                if (author != null) {
                    c.add("name", author.get("name"));
                    c.add("avatar", author.get("avatar"));
                }
                comments.add(c);
            }
            body.add("comments", comments);
            body.addProperty("commentCount", comments.size());
            body.addProperty("cmtIsEnd", true);
            return body;
        });
        // 583: a theme's modules and its first replies, newest first.
        s.on("2/theme/index", req -> {
            JsonObject theme = store.need("themes", "themeId", req.need("themeId"));
            JsonObject body = new JsonObject();
            body.add("moduleItems", theme.get("moduleItems"));
            body.add("replyInfo", replies(store, str(theme, "themeId"), "0", req.user()));
            return body;
        });
        // 584: more replies, by the cursor alone.
        s.on("2/theme/replies", req -> {
            String[] cursor = cursor(req);
            store.need("themes", "themeId", cursor[0]);
            JsonObject body = new JsonObject();
            body.add("replyInfo", replies(store, cursor[0], cursor[1], req.user()));
            return body;
        });
        // 585 / 586: like / unlike a reply.
        s.on("2/theme/thumbsUp", req -> thumbs(store, req, true));
        s.on("2/theme/thumbsDown", req -> thumbs(store, req, false));
        // 589: a new reply (text, and a picture when it comes as a file "image").
        s.on("2/theme/addReply", req -> {
            JsonObject user = req.requireUser();
            JsonObject theme = store.need("themes", "themeId", req.need("themeId"));
            String content = req.param("content", "").trim();
            if (content.isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "请输入回复内容");
            }
            JsonObject reply = new JsonObject();
            String id = store.newId();
            reply.addProperty("id", id);
            reply.add("themeId", theme.get("themeId"));
            reply.add("userId", user.get("userId"));
            reply.addProperty("text", content);
            reply.addProperty("created", "刚刚");
            reply.add("thumbsBy", new JsonArray());
            byte[] picture = req.file("image");
            if (picture != null && picture.length > 0) {
                JsonObject image = new JsonObject();
                image.addProperty("src", "${server}/img/reply-" + id + ".png");
                image.addProperty("width", 400);
                image.addProperty("height", 400);
                reply.add("image", image);
                reply.addProperty("imageBytes", picture.length);
            }
            store.list("themeReplies").add(reply);
            JsonObject body = new JsonObject();
            body.add("replyItem", replyItem(store, reply, user));
            return body;
        });
        // 590: delete one's own reply.
        s.on("2/theme/deleteReply", req -> {
            JsonObject user = req.requireUser();
            JsonObject reply = store.need("themeReplies", "id", req.need("replyId"));
            if (!str(reply, "userId").equals(str(user, "userId"))) {
                throw new ApiException(40300, "只能删除自己的回复");
            }
            store.list("themeReplies").remove(reply);
            return new JsonObject();
        });
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static JsonArray array(JsonObject o, String field) {
        return o.has(field) ? o.getAsJsonArray(field) : new JsonArray();
    }

    /**
     * The "<id>|<index>" cursor the app sends back as wp.
     */
    private static String[] cursor(Request req) throws ApiException {
        String wp = req.need("wp");
        int bar = wp.indexOf('|');
        if (bar < 0) {
            throw new ApiException(ApiException.BAD_REQUEST, "wp 无效");
        }
        return new String[]{wp.substring(0, bar), wp.substring(bar + 1)};
    }

    private static JsonObject topicItem(JsonObject t) {
        JsonObject item = new JsonObject();
        item.add("id", t.get("topicId"));
        item.add("title", t.get("title"));
        item.add("imageSrc", t.get("imageSrc"));
        item.add("width", t.get("width"));
        item.add("height", t.get("height"));
        item.add("readCount", t.get("readCount"));
        item.addProperty("hidden", false);
        item.addProperty("link", "xsj://topic_detail?topicId=" + str(t, "topicId"));
        return item;
    }

    /**
     * A module as the app reads it: goods entries are filled from the goods collection, styles
     * from the styles collection, each with the user's favourite state.
     */
    private static JsonObject module(Store store, JsonObject m, JsonObject user) {
        if (m.has("goodsItem")) {
            m.add("goodsItem", goodsItem(store, m.getAsJsonObject("goodsItem"), user));
        }
        if (m.has("goodsItems")) {
            JsonArray goods = new JsonArray();
            for (JsonElement e : m.getAsJsonArray("goodsItems")) {
                goods.add(goodsItem(store, e.getAsJsonObject(), user));
            }
            m.add("goodsItems", goods);
        }
        if (m.has("styleIds")) {
            JsonArray styles = new JsonArray();
            for (JsonElement id : m.getAsJsonArray("styleIds")) {
                JsonObject st = store.find("styles", "styleId", id.getAsString());
                if (st != null) {
                    JsonObject item = styleListItem(st, user);
                    item.add("src", item.get("imageSrc"));
                    styles.add(item);
                }
            }
            m.remove("styleIds");
            m.add("topicStyleItems", styles);
        }
        return m;
    }

    /**
     * A goods entry of a topic from the goods it names (the entry's own fields fill what the
     * goods lacks).
     */
    private static JsonObject goodsItem(Store store, JsonObject entry, JsonObject user) {
        JsonObject out = entry.deepCopy();
        String itemId = str(entry, "itemId");
        JsonObject g = store.find("goods", "itemId", itemId);
        if (g != null) {
            copy(g, out, "title", "title");
            copy(g, out, "price", "price");
            copy(g, out, "imageSrc", "imageSrc");
            copy(g, out, "width", "width");
            copy(g, out, "height", "height");
            copy(g, out, "link", "link");
            copy(g, out, "cId", "cId");
            copy(g, out, "discount", "discount");
            out.addProperty("favCount", GoodsApi.favCount(store, g));
        }
        if (!out.has("link")) {
            out.addProperty("link", "xsj://detail_index?itemId=" + itemId);
        }
        out.addProperty("favorited", user != null && goodsFaved(user, itemId));
        return out;
    }

    private static JsonObject wallItem(String itemId, JsonObject g, JsonObject user) {
        JsonObject item = new JsonObject();
        item.addProperty("id", itemId);
        copy(g, item, "title", "title");
        copy(g, item, "price", "price");
        copy(g, item, "imageSrc", "imageSrc");
        copy(g, item, "width", "width");
        copy(g, item, "height", "height");
        copy(g, item, "cId", "cId");
        copy(g, item, "favCount", "favNum");
        copy(g, item, "favNum", "favNum");
        copy(g, item, "discount", "discount");
        item.addProperty("link", g.has("link") ? str(g, "link") : "xsj://detail_index?itemId=" + itemId);
        item.addProperty("favorited", user != null && goodsFaved(user, itemId));
        return item;
    }

    /**
     * Whether the goods is among the user's goods favourites (kept by GoodsApi).
     */
    private static boolean goodsFaved(JsonObject user, String itemId) {
        return Store.userList(user, GoodsApi.FAV_GOODS).contains(new JsonPrimitive(itemId));
    }

    private static void copy(JsonObject from, JsonObject to, String fromField, String toField) {
        if (from.has(fromField) && !from.get(fromField).isJsonNull()) {
            to.add(toField, from.get(fromField));
        }
    }

    static JsonObject styleListItem(JsonObject st, JsonObject user) {
        JsonObject item = new JsonObject();
        item.add("styleId", st.get("styleId"));
        item.add("title", st.get("title"));
        item.add("imageSrc", st.get("imageSrc"));
        item.add("w", st.get("w"));
        item.add("h", st.get("h"));
        item.add("favCount", st.get("favCount"));
        int goods = 0;
        for (JsonElement g : array(st, "itemsGroup")) {
            goods += array(g.getAsJsonObject(), "items").size();
        }
        item.addProperty("itemCount", goods);
        item.addProperty("type", "style");
        item.addProperty("link", "xsj://style_detail?styleId=" + str(st, "styleId"));
        item.addProperty("isFavorited", user != null && Store.userList(user, "favStyles").contains(st.get("styleId")));
        return item;
    }

    private static JsonObject stylePage(JsonArray all, String owner, String from) {
        Page page = new Page(all, from, STYLE_PAGE);
        return page.answer("styles", "wp", owner + "|");
    }

    /**
     * Adds (or cancels) the user's favourite of the object; the answer is its new count.
     */
    private static Object fav(Store store, Request req, String collection, String idField, String userList,
                              boolean add) throws ApiException {
        JsonObject user = req.requireUser();
        JsonObject o = store.need(collection, idField, req.need(idField));
        JsonArray favs = Store.userList(user, userList);
        JsonPrimitive id = new JsonPrimitive(str(o, idField));
        int count = o.has("favCount") ? o.get("favCount").getAsInt() : 0;
        if (add && !favs.contains(id)) {
            favs.add(id);
            count++;
        } else if (!add && favs.contains(id)) {
            favs.remove(id);
            count = Math.max(0, count - 1);
        }
        o.addProperty("favCount", count);
        JsonObject body = new JsonObject();
        body.addProperty("favNum", count);
        return body;
    }

    private static Object thumbs(Store store, Request req, boolean up) throws ApiException {
        JsonObject user = req.requireUser();
        JsonObject reply = store.need("themeReplies", "id", req.need("objId"));
        JsonArray by = array(reply, "thumbsBy");
        reply.add("thumbsBy", by);
        if (up && !by.contains(user.get("userId"))) {
            by.add(user.get("userId"));
        } else if (!up) {
            by.remove(user.get("userId"));
        }
        JsonObject body = new JsonObject();
        body.addProperty("thumbsCount", by.size());
        return body;
    }

    /**
     * A page of the theme's replies, newest first, from index "from".
     */
    private static JsonObject replies(Store store, String themeId, String from, JsonObject user) {
        JsonArray all = new JsonArray();
        for (JsonElement e : store.list("themeReplies")) {
            JsonObject r = e.getAsJsonObject();
            if (themeId.equals(str(r, "themeId"))) {
                all.add(r);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            newestFirst.add(replyItem(store, all.get(i).getAsJsonObject(), user));
        }
        Page page = new Page(newestFirst, from, REPLY_PAGE);
        return page.answer("replies", "wallparams", themeId + "|");
    }

    private static JsonObject replyItem(Store store, JsonObject r, JsonObject user) {
        JsonObject item = new JsonObject();
        item.add("id", r.get("id"));
        item.add("userId", r.get("userId"));
        item.add("text", r.get("text"));
        item.add("created", r.get("created"));
        if (r.has("image")) {
            item.add("image", r.get("image"));
        }
        JsonObject author = store.find("users", "userId", str(r, "userId"));
        if (author != null) {
            item.add("name", author.get("name"));
            item.add("avatar", author.get("avatar"));
        }
        int floor = 0;
        for (JsonElement e : store.list("themeReplies")) {
            JsonObject other = e.getAsJsonObject();
            if (str(other, "themeId").equals(str(r, "themeId"))) {
                floor++;
                if (other == r) {
                    break;
                }
            }
        }
        item.addProperty("floor", floor + "楼");
        JsonArray by = array(r, "thumbsBy");
        item.addProperty("thumbsCount", by.size());
        item.addProperty("thumbs", user != null && by.contains(user.get("userId")));
        return item;
    }
}
