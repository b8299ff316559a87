/*
 * Part of the API stand-in (see ApiServer): comments (570-573), computed from the seed's "comments"
 * (commentId, objId: the feed or topic commented on, type, userId, name, avatar, mediaRole,
 * content, time, replyId: the comment answered). Shared by the feed pages and the comment screens.
 * A comment page's wp is "<objId>:<index of its first comment>", so a request that sends only wp
 * still names the feed or topic.
 */
package com.lorridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class CommentApi {
    static final int PAGE_SIZE = 5;

    static void register(ApiServer s) {
        final Store store = s.store;
        // 570: a page of an object's comments, newest first.
        s.on("2/comment/list", req -> {
            String wp = req.param("wp", "");
            String objId = req.param("objId", "");
            int from = 0;
            int colon = wp.lastIndexOf(':');
            if (colon > 0) {
                if (objId.isEmpty()) {
                    objId = wp.substring(0, colon);
                }
                from = Page.from(wp.substring(colon + 1));
            }
            if (objId.isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "缺少参数 objId");
            }
            return page(store, objId, from);
        });
        // 571: a comment (replyId: the comment it answers) by the signed-in user.
        s.on("2/comment/add", req -> {
            JsonObject user = req.requireUser();
            String objId = req.need("objId");
            String content = req.need("content").trim();
            if (content.isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "评论内容不能为空");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", "c" + store.newId());
            comment.addProperty("objId", objId);
            comment.addProperty("type", req.param("type", ""));
            comment.addProperty("userId", user.get("userId").getAsString());
            comment.addProperty("name", user.has("name") ? user.get("name").getAsString() : "");
            comment.addProperty("avatar", user.has("avatar") ? user.get("avatar").getAsString() : "");
            comment.addProperty("mediaRole", 0);
            comment.addProperty("content", content);
            comment.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            String replyId = req.param("replyId", "");
            if (!replyId.isEmpty()) {
                JsonObject replied = store.need("comments", "commentId", replyId);
                comment.addProperty("replyId", replyId);
                MessageApi.addCommentMessage(store, replied.get("userId").getAsString(), comment);
            }
            store.list("comments").add(comment);
            JsonObject body = new JsonObject();
            body.add("comment", out(store, comment));
            return body;
        });
        // 572: deletes one of the signed-in user's own comments.
        s.on("2/comment/delete", req -> {
            JsonObject user = req.requireUser();
            JsonObject comment = store.need("comments", "commentId", req.need("commentId"));
            if (!comment.get("userId").getAsString().equals(user.get("userId").getAsString())) {
                throw new ApiException(ApiException.BAD_REQUEST, "只能删除自己的评论");
            }
            store.list("comments").remove(comment);
            return new JsonObject();
        });
        // 573: reports a comment (type "1", objId its commentId) or a theme reply (type "2", objId
        // its id) for the reason reasonId; the reports are kept in "commentReports".
        s.on("2/comment/report", req -> {
            String objId = req.need("objId");
            String type = req.param("type", "1");
            if ("2".equals(type)) {
                store.need("themeReplies", "id", objId);
            } else {
                store.need("comments", "commentId", objId);
            }
            JsonObject report = new JsonObject();
            report.addProperty("objId", objId);
            report.addProperty("type", type);
            report.addProperty("reasonId", req.need("reasonId"));
            JsonObject user = req.user();
            if (user != null) {
                report.add("userId", user.get("userId"));
            }
            store.list("commentReports").add(report);
            return new JsonObject();
        });
    }

    /**
     * The object's comments, newest first.
     */
    static JsonArray of(Store store, String objId) {
        JsonArray all = new JsonArray();
        JsonArray comments = store.list("comments");
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i).getAsJsonObject();
            if (objId.equals(c.get("objId").getAsString())) {
                all.add(out(store, c));
            }
        }
        return all;
    }

    /**
     * The page of the object's comments from index `from`: {comments, wp, end}.
     */
    static JsonObject page(Store store, String objId, int from) {
        JsonArray all = of(store, objId);
        Page page = new Page(all, String.valueOf(from), PAGE_SIZE);
        return page.answer("comments", "wp", objId + ":");
    }

    /**
     * A comment as the app reads it: the answered comment's writer and text as replyName and
     * replyContent.
     */
    static JsonObject out(Store store, JsonObject comment) {
        JsonObject copy = comment.deepCopy();
        copy.remove("objId");
        copy.remove("type");
        if (comment.has("replyId")) {
            JsonObject replied = store.find("comments", "commentId", comment.get("replyId").getAsString());
            copy.remove("replyId");
            if (replied != null) {
                copy.add("replyName", replied.get("name"));
                copy.add("replyContent", replied.get("content"));
            }
        }
        return copy;
    }
}
