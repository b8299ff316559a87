/*
 * Drives the message centre, the comment, like and system message lists, and the private chat list
 * and conversation through deep links. The tests check the requests sent, the unread badges, the
 * RecyclerView rows, and the records held by the test server's store. rowTexts reads the text of
 * the bound message or chat holders, scrollToEnd pushes the list to its end so later pages load,
 * and count tallies requests by prefix. Some tests edit server.store directly and then step the
 * main looper so the app's next timed poll picks up the change. The send test holds the store's
 * monitor around the click to observe the message while it is still pending.
 */
package com.lorridor;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorridor.activity.CommentActivity;
import com.lorridor.activity.MessageIndexActivity;
import com.lorridor.activity.MsgCommentActivity;
import com.lorridor.activity.MsgLikeActivity;
import com.lorridor.activity.MsgSystemNotificationActivity;
import com.lorridor.activity.PrivateMsgDetailActivity;
import com.lorridor.activity.PrivateMsgListActivity;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.MessageVH;
import com.lorridor.viewholder.PrivateMessageViewHolder;
import com.lorridor.viewholder.PrivateMsgDetailViewHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre (xsj://message_index) with its unread counts, the comment, like and system
 * message lists, and private chats (xsj://chat_list, then a conversation).
 */
public class MessageTest extends AppTestBase {

    private RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    private TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /** The texts of the list's bound rows, top to bottom of the adapter. */
    private List<String> rowTexts(Activity a) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = list(a);
        // Only children currently attached to the RecyclerView are read, and holders of other
        // types, such as the footer, add nothing.
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
            if (h instanceof MessageVH) {
                out.add(((MessageVH) h).content.getText().toString());
            } else if (h instanceof PrivateMessageViewHolder) {
                out.add(((PrivateMessageViewHolder) h).tvMsgContent.getText().toString());
            }
        }
        return out;
    }

    private void scrollToEnd(Activity a) {
        // Three rounds, because each scroll may load a page that makes the adapter longer, and the
        // next round scrolls to the new last position.
        for (int i = 0; i < 3; i++) {
            list(a).scrollToPosition(list(a).getAdapter().getItemCount() - 1);
            settle();
        }
    }

    private int count(String prefix) {
        int n = 0;
        for (String r : requests()) {
            // Prefix matching counts a request whatever its query string.
            if (r.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theCentreShowsTheUnreadCountsAndFollowsNewOnes() {
        // signed out the launcher asks for no counts
        open(null);
        // open(null) opens the launcher. Signed out, it must not request the counts.
        assertFalse(requests().contains("GET 3/count/info"));

        signIn("13800000001", "pass111");
        open(null);
        assertTrue(requests().contains("GET 3/count/info"));
        // After signing in and opening the launcher, the centre shows the four fetched counts: 7,
        // 3, 2 and 4.
        MessageIndexActivity a = open("xsj://message_index");
        assertEquals("7", text(a, R.id.tv_cmt_count).getText().toString());
        assertEquals("3", text(a, R.id.tv_private_msg_count).getText().toString());
        assertEquals("2", text(a, R.id.tv_like_count).getText().toString());
        assertEquals("4", text(a, R.id.tv_system_noti_count).getText().toString());

        // a new like, the chats read elsewhere: the next round of the timer shows it
        JsonObject like = server.store.find("messages", "msgId", "m9").deepCopy();
        like.addProperty("msgId", "m99");
        server.store.list("messages").add(like);
        for (JsonElement m : server.store.list("chatMessages")) {
            m.getAsJsonObject().addProperty("read", true);
        }
        // Sixty seconds on the main looper lets the periodic count request run again. With every
        // chat message marked read, the private message badge is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle();
        assertEquals("3", text(a, R.id.tv_like_count).getText().toString());
        assertEquals(View.GONE, text(a, R.id.tv_private_msg_count).getVisibility());
    }

    @Test
    public void signedOutTheGatedEntriesAskForSignInButSystemNotificationsOpen() {
        MessageIndexActivity a = open("xsj://message_index");
        click(a.findViewById(R.id.ll_comment));
        // A gated entry starts the login activity for a result, which is recognised by the login
        // host.
        assertEquals("login", shadowOf(a).getNextStartedActivityForResult().intent.getData().getHost());
        click(a.findViewById(R.id.ll_private_message));
        assertEquals("login", shadowOf(a).getNextStartedActivityForResult().intent.getData().getHost());

        click(a.findViewById(R.id.ll_system_noti));
        MsgSystemNotificationActivity sys = next(a);
        // System notifications open while signed out, loading group 4. Only three rows appear, the
        // newest first.
        assertTrue(requests().contains("GET 3/message/index?group=4"));
        // only the notifications to everyone, newest first
        assertEquals(3, rowTexts(sys).size());
        assertEquals("社区公约更新通知", rowTexts(sys).get(0));
    }

    @Test
    public void commentMessagesPageByWpAndOpenTheirLink() {
        signIn("13800000001", "pass111");
        open(null);
        MessageIndexActivity index = open("xsj://message_index");
        click(index.findViewById(R.id.ll_comment));
        // Opening the comment list hides the comment badge on the centre.
        assertEquals(View.GONE, text(index, R.id.tv_cmt_count).getVisibility());
        MsgCommentActivity a = next(index);
        assertEquals("评论了你：请问在哪里买的？", rowTexts(a).get(0));

        scrollToEnd(a);
        // The second page is requested with wp=1:5, with the colon percent-encoded.
        assertTrue(requests().contains("GET 3/message/index?wp=1%3A5"));
        // 7 messages, then the footer: the rows of page 2 come in before the footer
        RecyclerView rv = list(a);
        // Seven comment messages plus one footer make 8 items. Each position is scrolled to and
        // idled for 20 ms so it is bound, then rows 0 to 6 must be messages and row 7 the footer.
        assertEquals(8, rv.getAdapter().getItemCount());
        for (int i = 0; i < 8; i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            assertEquals("row " + i, i < 7 ? MessageVH.class : FooterViewHolder.class,
                    rv.findViewHolderForAdapterPosition(i).getClass());
        }

        list(a).scrollToPosition(0);
        settle();
        // Tapping the first message opens the comment page for object f1.
        click(list(a).findViewHolderForAdapterPosition(0).itemView);
        CommentActivity comments = next(a);
        assertEquals("f1", comments.getUri().getQueryParameter("objId"));
    }

    @Test
    public void likeMessagesListTheUsersLikesAndFavourites() {
        signIn("13800000001", "pass111");
        MsgLikeActivity a = open("xsj://msg_like");

        assertTrue(requests().contains("GET 3/message/index?group=2"));
        assertEquals(2, rowTexts(a).size());
        assertEquals("收藏了你的文章", rowTexts(a).get(0));
    }

    @Test
    public void aReplyToAUsersCommentReachesTheirCommentMessages() {
        signIn("13800000002", "pass222");
        // The second user, signed in, answers the newest comment through the shared CommentTest
        // helper.
        CommentActivity c = CommentTest.openComments(this);
        RecyclerView rv = list(c);
        // c12 (u1's) is the newest comment: tap it to answer it
        click(((com.lorridor.viewholder.CommentViewHolder) rv.findViewHolderForAdapterPosition(0)).rlcomment);
        ((EditText) c.findViewById(R.id.et_reply)).setText("说得对");
        click(c.findViewById(R.id.btn_send));

        // Signed in as the first user, the reply is the newest row of their comment messages.
        signIn("13800000001", "pass111");
        MsgCommentActivity a = open("xsj://msg_comment");
        assertEquals("回复了你：说得对", rowTexts(a).get(0));
    }

    @Test
    public void theChatListShowsConversationsAndDeletesOne() {
        signIn("13800000001", "pass111");
        PrivateMsgListActivity a = open("xsj://chat_list");

        // the latest conversation first, with its last message and unread count
        assertEquals("带上宝宝的推车", rowTexts(a).get(0));
        assertEquals("谢谢！", rowTexts(a).get(1));
        PrivateMessageViewHolder first = (PrivateMessageViewHolder) list(a).findViewHolderForAdapterPosition(0);
        assertEquals("红红", first.tvName.getText().toString());
        assertEquals("2", first.tvMsgCount.getText().toString());

        // A long press opens a dialog whose action deletes the conversation: the request names
        // ch2, the server adds u1 to its hiddenFor list, and one row remains, even after reopening
        // the list.
        first.itemView.performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_private_msg_action));
        assertTrue(requests().contains("POST 3/chat/del {cId=ch2}"));
        assertEquals("u1", server.store.find("chats", "cId", "ch2").getAsJsonArray("hiddenFor").get(0).getAsString());
        assertEquals(1, rowTexts(a).size());

        PrivateMsgListActivity again = open("xsj://chat_list");
        assertEquals(1, rowTexts(again).size());
    }

    @Test
    public void aConversationOpensFromTheListSendsAndDeletesMessages() {
        signIn("13800000001", "pass111");
        PrivateMsgListActivity chats = open("xsj://chat_list");
        // The row at position 1 opens conversation ch1 with u2.
        click(list(chats).findViewHolderForAdapterPosition(1).itemView);
        PrivateMsgDetailActivity a = next(chats);
        assertTrue(requests().contains("GET 3/chat/detail?receiverId=u2&cId=ch1"));
        // newest at position 0 (the bottom); the first page was the last one
        assertEquals(3, list(a).getAdapter().getItemCount());
        // All messages fit on the first page, so only one detail request is sent.
        assertEquals(1, count("GET 3/chat/detail"));
        PrivateMsgDetailViewHolder newest = (PrivateMsgDetailViewHolder) list(a).findViewHolderForAdapterPosition(0);
        assertEquals("谢谢！", newest.tvUserContent.getText().toString());

        ((EditText) a.findViewById(R.id.et_content)).setText("不客气");
        // While the store's monitor is held, the click and a 50 ms idle must already show the
        // message at the bottom with its progress bar visible.
        synchronized (server.store) {
            // before the stand-in answers, the message shows at the bottom as being sent
            a.findViewById(R.id.btn_send).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            PrivateMsgDetailViewHolder pending = (PrivateMsgDetailViewHolder) list(a).findViewHolderForAdapterPosition(0);
            assertEquals("不客气", pending.tvOwnerContent.getText().toString());
            assertEquals(View.VISIBLE, pending.progressBar.getVisibility());
        }
        settle();
        JsonObject sent = null;
        // The loop keeps the last stored message whose content matches the text sent.
        for (JsonElement e : server.store.list("chatMessages")) {
            if ("不客气".equals(e.getAsJsonObject().get("content").getAsString())) {
                sent = e.getAsJsonObject();
            }
        }
        assertEquals("ch1", sent.get("cId").getAsString());
        PrivateMsgDetailViewHolder mine = (PrivateMsgDetailViewHolder) list(a).findViewHolderForAdapterPosition(0);
        assertEquals("不客气", mine.tvOwnerContent.getText().toString());
        assertEquals(View.GONE, mine.progressBar.getVisibility());
        // the list page shows it as the conversation's last message, "just now"
        PrivateMessageViewHolder row = (PrivateMessageViewHolder) list(chats).findViewHolderForAdapterPosition(1);
        assertEquals("不客气", row.tvMsgContent.getText().toString());
        assertEquals("刚刚", row.tvTime.getText().toString());

        // the message, confirmed with its id, can be deleted
        mine.itemView.performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_private_msg_action));
        assertTrue(requests().contains("POST 3/chat/delMsg {mId=" + sent.get("mId").getAsString() + "}"));
        assertNull(server.store.find("chatMessages", "mId", sent.get("mId").getAsString()));
        assertEquals(3, list(a).getAdapter().getItemCount());
    }
}
