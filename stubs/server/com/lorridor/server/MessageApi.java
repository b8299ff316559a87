/*
 * Part of the API stand-in (see ApiServer): the message centre (588), unread counts (607) and
 * private chats (625-629),
 * computed from the seed's "messages" (msgId, toUserId: the receiver, none for a notification to
 * everyone, group: 1 comments, 2 likes and favourites, 4 system, fromUserId: the user it is about,
 * or name/avatar, text, link, sourceText/sourceImage, type, time, read), "chats" (cId, users: the
 * two user ids, hiddenFor: users who deleted it from their list) and "chatMessages" (mId, cId,
 * userId: the sender, content, time in seconds, read: seen by the receiver).
 * Cursors the app sends back alone carry what they page: 588's wp is "<group>:<index>", 627's
 * "<cId>:<index>".
 */
package com.lorridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class MessageApi {
    static final int PAGE_SIZE = 5;

    static void register(ApiServer s) {
        final Store store = s.store;
        // 588: a page of the user's messages of one group, newest first; system notifications
        // (group 4) need no user. The page's messages count as read from then on.
        s.on("3/message/index", req -> {
            String group = req.param("group", "");
            String wp = req.param("wp", "");
            int from = 0;
            int colon = wp.indexOf(':');
            if (colon > 0) {
                if (group.isEmpty()) {
                    group = wp.substring(0, colon);
                }
                from = Page.from(wp.substring(colon + 1));
            }
            if (group.isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "缺少参数 group");
            }
            JsonObject user = "4".equals(group) ? req.user() : req.requireUser();
            String userId = user == null ? null : str(user, "userId");
            JsonArray all = new JsonArray();
            List<JsonObject> shown = new ArrayList<>();
            JsonArray messages = store.list("messages");
            for (int i = messages.size() - 1; i >= 0; i--) {
                JsonObject m = messages.get(i).getAsJsonObject();
                String to = str(m, "toUserId");
                if (group.equals(str(m, "group")) && (to == null || to.equals(userId))) {
                    all.add(message(store, m));
                    shown.add(m);
                }
            }
            Page page = new Page(all, String.valueOf(from), PAGE_SIZE);
            if (userId != null) {
                for (int i = from; i < Math.min(shown.size(), from + PAGE_SIZE); i++) {
                    if (shown.get(i).has("toUserId")) {
                        shown.get(i).addProperty("read", true);
                    }
                }
            }
            return page.answer("messages", "wp", group + ":");
        });
        // 625: the user's conversations, the latest first, each with its last message.
        s.on("3/chat/list", req -> {
            JsonObject user = req.requireUser();
            String userId = str(user, "userId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.list("chats")) {
                JsonObject chat = e.getAsJsonObject();
                List<JsonObject> msgs = messagesOf(store, str(chat, "cId"));
                if (!has(chat.getAsJsonArray("users"), userId) || has(Store.userList(chat, "hiddenFor"), userId)
                        || msgs.isEmpty()) {
                    continue;
                }
                rows.add(chatRow(store, chat, userId, msgs));
            }
            Collections.sort(rows, (a, b) -> Long.compare(b.get("last").getAsLong(), a.get("last").getAsLong()));
            JsonArray all = new JsonArray();
            for (JsonObject row : rows) {
                row.remove("last");
                all.add(row);
            }
            Page page = new Page(all, req.param("wp"), PAGE_SIZE);
            return page.answer("messages", "wp", "");
        });
        // 626: removes the conversation from the user's list (until a new message comes).
        s.on("3/chat/del", req -> {
            JsonObject user = req.requireUser();
            JsonObject chat = myChat(store, req.need("cId"), str(user, "userId"));
            JsonArray hidden = Store.userList(chat, "hiddenFor");
            if (!has(hidden, str(user, "userId"))) {
                hidden.add(str(user, "userId"));
            }
            return new JsonObject();
        });
        // 627: a page of the conversation with receiverId (or cId), newest first; the receiver's
        // messages count as read from then on.
        s.on("3/chat/detail", req -> {
            JsonObject user = req.requireUser();
            String userId = str(user, "userId");
            String wp = req.param("wp", "");
            String cId = req.param("cId", "");
            int from = 0;
            int colon = wp.lastIndexOf(':');
            if (colon > 0) {
                cId = wp.substring(0, colon);
                from = Page.from(wp.substring(colon + 1));
            }
            JsonObject chat;
            if (!cId.isEmpty()) {
                chat = myChat(store, cId, userId);
            } else {
                String receiverId = req.need("receiverId");
                store.need("users", "userId", receiverId);
                chat = chatBetween(store, userId, receiverId);
            }
            JsonArray all = new JsonArray();
            if (chat != null) {
                List<JsonObject> msgs = messagesOf(store, str(chat, "cId"));
                for (int i = msgs.size() - 1; i >= 0; i--) {
                    JsonObject m = msgs.get(i);
                    all.add(chatMessage(store, chat, m));
                    if (i >= msgs.size() - from - PAGE_SIZE && !userId.equals(str(m, "userId"))) {
                        m.addProperty("read", true);
                    }
                }
            }
            Page page = new Page(all, String.valueOf(from), PAGE_SIZE);
            return page.answer("messages", "wp", chat == null ? "" : str(chat, "cId") + ":");
        });
        // 628: a message to receiverId, in the conversation cId or the one between the two users
        // (started when there is none); answers the stored message with its mId.
        s.on("3/chat/sendMsg", req -> {
            JsonObject user = req.requireUser();
            String userId = str(user, "userId");
            String receiverId = req.need("receiverId");
            String content = req.need("content").trim();
            if (content.isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "内容不能为空");
            }
            store.need("users", "userId", receiverId);
            if (receiverId.equals(userId)) {
                throw new ApiException(ApiException.BAD_REQUEST, "不能给自己发私信");
            }
            String cId = req.param("cId", "");
            JsonObject chat = cId.isEmpty() ? chatBetween(store, userId, receiverId) : myChat(store, cId, userId);
            if (chat != null && !has(chat.getAsJsonArray("users"), receiverId)) {
                throw new ApiException(ApiException.BAD_REQUEST, "会话与收信人不符");
            }
            if (chat == null) {
                chat = new JsonObject();
                chat.addProperty("cId", "ch" + store.newId());
                JsonArray users = new JsonArray();
                users.add(userId);
                users.add(receiverId);
                chat.add("users", users);
                store.list("chats").add(chat);
            }
            chat.add("hiddenFor", new JsonArray());
            JsonObject m = new JsonObject();
            m.addProperty("mId", "pm" + store.newId());
            m.addProperty("cId", str(chat, "cId"));
            m.addProperty("userId", userId);
            m.addProperty("content", content);
            m.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
            m.addProperty("read", false);
            store.list("chatMessages").add(m);
            return chatMessage(store, chat, m);
        });
        // 629: deletes one of the messages of a conversation of the user.
        s.on("3/chat/delMsg", req -> {
            JsonObject user = req.requireUser();
            JsonObject m = store.need("chatMessages", "mId", req.need("mId"));
            myChat(store, str(m, "cId"), str(user, "userId"));
            store.list("chatMessages").remove(m);
            return new JsonObject();
        });
        // 607: the user's unread counts: comment (group 1), like and favourite (2) and system (4)
        // messages, and the other users' messages in the conversations the chat list shows.
        s.on("3/count/info", req -> {
            String userId = str(req.requireUser(), "userId");
            int[] groups = new int[5];
            for (JsonElement e : store.list("messages")) {
                JsonObject m = e.getAsJsonObject();
                String to = str(m, "toUserId");
                if ((to == null || to.equals(userId)) && !m.get("read").getAsBoolean()) {
                    groups[m.get("group").getAsInt()]++;
                }
            }
            int chats = 0;
            for (JsonElement e : store.list("chats")) {
                JsonObject chat = e.getAsJsonObject();
                if (has(chat.getAsJsonArray("users"), userId) && !has(Store.userList(chat, "hiddenFor"), userId)) {
                    for (JsonObject m : messagesOf(store, str(chat, "cId"))) {
                        if (!userId.equals(str(m, "userId")) && !m.get("read").getAsBoolean()) {
                            chats++;
                        }
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("chatCount", chats);
            body.addProperty("cmtCount", groups[1]);
            body.addProperty("favLikeCount", groups[2]);
            body.addProperty("sysMsgCount", groups[4]);
            return body;
        });
    }

    /**
     * Tells toUserId (a comment message, group 1) that the comment answered theirs; nothing when
     * they answered themselves.
     */
    static void addCommentMessage(Store store, String toUserId, JsonObject comment) {
        String fromUserId = str(comment, "userId");
        if (toUserId.equals(fromUserId)) {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("msgId", "m" + store.newId());
        m.addProperty("toUserId", toUserId);
        m.addProperty("group", 1);
        m.addProperty("fromUserId", fromUserId);
        m.addProperty("text", "回复了你：" + str(comment, "content"));
        m.addProperty("link", "xsj://comment?objId=" + str(comment, "objId") + "&type=" + str(comment, "type"));
        m.addProperty("type", 0);
        m.addProperty("time", str(comment, "time"));
        m.addProperty("read", false);
        store.list("messages").add(m);
    }

    /**
     * A message-centre entry as the app reads it (Message): the user it is about as name and
     * avatar.
     */
    private static JsonObject message(Store store, JsonObject m) {
        JsonObject out = m.deepCopy();
        out.remove("toUserId");
        out.remove("group");
        out.remove("fromUserId");
        JsonObject from = m.has("fromUserId") ? store.find("users", "userId", str(m, "fromUserId")) : null;
        if (from != null) {
            out.add("name", from.get("name"));
            out.add("avatar", from.get("avatar"));
            out.addProperty("mediaRole", from.has("mediaRole") ? from.get("mediaRole").getAsInt() : 0);
        }
        return out;
    }

    /**
     * A conversation row (PrivateMessage): the other user, the last message and its time, the
     * unread count and the link of the conversation; "last" (seconds) is for sorting only.
     */
    private static JsonObject chatRow(Store store, JsonObject chat, String userId, List<JsonObject> msgs) {
        JsonObject other = store.find("users", "userId", otherUser(chat, userId));
        JsonObject last = msgs.get(msgs.size() - 1);
        int unread = 0;
        for (JsonObject m : msgs) {
            if (!userId.equals(str(m, "userId")) && !m.get("read").getAsBoolean()) {
                unread++;
            }
        }
        long seconds = Long.parseLong(str(last, "time"));
        JsonObject row = new JsonObject();
        row.addProperty("cId", str(chat, "cId"));
        row.addProperty("userId", str(other, "userId"));
        row.addProperty("userName", str(other, "name"));
        row.addProperty("avatar", str(other, "avatar"));
        row.addProperty("mediaRole", other.has("mediaRole") ? other.get("mediaRole").getAsInt() : 0);
        row.addProperty("content", str(last, "content"));
        row.addProperty("time", new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000)));
        row.addProperty("unReadCount", unread);
        row.addProperty("chatLink", "xsj://private_msg_detail?cid=" + str(chat, "cId") + "&receiverId="
                + str(other, "userId") + "&receiverName=" + encode(str(other, "name")));
        row.addProperty("last", seconds);
        return row;
    }

    /**
     * One chat message (PrivateMessage): the sender's id and avatar, the other user as receiverId,
     * status 1 (sent).
     */
    private static JsonObject chatMessage(Store store, JsonObject chat, JsonObject m) {
        JsonObject sender = store.find("users", "userId", str(m, "userId"));
        JsonObject out = new JsonObject();
        out.addProperty("mId", str(m, "mId"));
        out.addProperty("cId", str(m, "cId"));
        out.addProperty("userId", str(m, "userId"));
        out.addProperty("receiverId", otherUser(chat, str(m, "userId")));
        out.addProperty("avatar", sender == null ? "" : str(sender, "avatar"));
        out.addProperty("content", str(m, "content"));
        out.addProperty("time", str(m, "time"));
        out.addProperty("status", 1);
        return out;
    }

    /**
     * The conversation cId, which the user must take part in.
     */
    private static JsonObject myChat(Store store, String cId, String userId) throws ApiException {
        JsonObject chat = store.need("chats", "cId", cId);
        if (!has(chat.getAsJsonArray("users"), userId)) {
            throw new ApiException(ApiException.NOT_FOUND, "会话不存在");
        }
        return chat;
    }

    private static JsonObject chatBetween(Store store, String a, String b) {
        for (JsonElement e : store.list("chats")) {
            JsonArray users = e.getAsJsonObject().getAsJsonArray("users");
            if (has(users, a) && has(users, b)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The conversation's messages, oldest first.
     */
    private static List<JsonObject> messagesOf(Store store, String cId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list("chatMessages")) {
            if (cId.equals(str(e.getAsJsonObject(), "cId"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static String otherUser(JsonObject chat, String userId) {
        for (JsonElement u : chat.getAsJsonArray("users")) {
            if (!u.getAsString().equals(userId)) {
                return u.getAsString();
            }
        }
        return userId;
    }

    private static boolean has(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
