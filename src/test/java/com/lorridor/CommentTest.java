/*
 * Covers the comment screen of object f1 against the local server, reading and changing the
 * comments kept in server.store. openComments builds the screen while holding the store's lock so
 * layout finishes before any answer, and the helpers advance the clock, type and send, find a
 * comment's bound row by matching its text to the stored content, and look stored comments up by
 * content. Tests sign in where posting, replying or deleting needs a user, then check the store,
 * the request log, the list rows and the screens started next.
 */
package com.lorridor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorridor.activity.CommentActivity;
import com.lorridor.activity.ReportActivity;
import com.lorridor.activity.ReportResultActivity;
import com.lorridor.ui.widget.ReportDialog;
import com.lorridor.viewholder.CommentViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comments of an object (xsj://comment): read page by page, post, reply, delete one's own, report
 * another's (xsj://report, then xsj://report_result).
 */
public class CommentTest extends AppTestBase {
    private static final String F1_COMMENTS = "xsj://comment?objId=f1&type=2";

    /**
     * Opens the comments of f1 and lays the screen out at once, as a device does long before the
     * first answer arrives (the screen takes size changes after that answer for the keyboard).
     */
    static CommentActivity openComments(AppTestBase test) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(F1_COMMENTS)).setPackage("com.lorridor");
        CommentActivity a;
        // the stand-in answers only once the store is free: the layout comes first
        synchronized (test.server.store) {
            // Building the activity and idling 50 ms inside the lock lets creation and first
            // layout complete; settle, after the lock is released, lets the first answer arrive.
            a = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        test.settle();
        return a;
    }

    private void advance() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
    }

    private RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    /** The bound row of the comment with this id (scrolled into view). */
    private CommentViewHolder row(Activity a, String commentId) {
        RecyclerView rv = list(a);
        // Every position but the last is tried; each is scrolled into view and given 20 ms so its
        // holder is bound before its text is compared with the stored content of commentId. If no
        // row matches, the test fails with an AssertionError naming the id.
        for (int i = 0; i < rv.getAdapter().getItemCount() - 1; i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h instanceof CommentViewHolder) {
                CommentViewHolder c = (CommentViewHolder) h;
                JsonObject comment = server.store.find("comments", "commentId", commentId);
                if (c.tvContent.getText().toString().equals(comment.get("content").getAsString())) {
                    return c;
                }
            }
        }
        throw new AssertionError("no row for " + commentId);
    }

    private void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_reply)).setText(text);
        // The 100 ms idle after the click gives the post and its answer time to reach the list.
        click(a.findViewById(R.id.btn_send));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Returns the first stored comment with exactly this content, or null when none has it, which
     * lets a test prove a post never reached the store.
     */
    private JsonObject commentWith(String content) {
        for (JsonElement e : server.store.list("comments")) {
            if (content.equals(e.getAsJsonObject().get("content").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void theCommentsOfAnObjectLoadPageByPage() {
        CommentActivity a = openComments(this);
        // Three scrolls to the end, each followed by advance, load the pages after the first; the
        // first page is a GET and later pages are POSTs carrying wp, here f1:5.
        for (int i = 0; i < 3; i++) {
            list(a).scrollToPosition(list(a).getAdapter().getItemCount() - 1);
            advance();
        }

        assertTrue(requests().contains("GET 2/comment/list?objId=f1&type=2"));
        assertTrue(requests().contains("POST 2/comment/list {wp=f1:5}"));
        // all 12 comments of f1 and the footer, newest first
        assertEquals(13, list(a).getAdapter().getItemCount());
        list(a).scrollToPosition(0);
        advance();
        // After scrolling back, position 0 must hold the content of c12.
        CommentViewHolder first = (CommentViewHolder) list(a).findViewHolderForAdapterPosition(0);
        assertEquals(server.store.find("comments", "commentId", "c12").get("content").getAsString(),
                first.tvContent.getText().toString());
    }

    @Test
    public void aSignedOutUserIsSentToSignInInsteadOfPosting() {
        CommentActivity a = openComments(this);
        // Without a signed-in user, sending starts the login link for a result and no comment with
        // this text is stored.
        send(a, "想说两句");

        assertEquals("login", shadowOf(a).getNextStartedActivityForResult().intent.getData().getHost());
        assertNull(commentWith("想说两句"));
    }

    @Test
    public void aCommentGoesOnTopAndAReplyNamesTheCommentItAnswers() {
        signIn("13800000001", "pass111");
        CommentActivity a = openComments(this);

        // The new comment is stored under the signed-in u1 and shown at position 0.
        send(a, "第一次来评论");
        JsonObject mine = commentWith("第一次来评论");
        assertEquals("u1", mine.get("userId").getAsString());
        assertEquals("第一次来评论",
                ((CommentViewHolder) list(a).findViewHolderForAdapterPosition(0)).tvContent.getText().toString());

        // tapping another user's comment (c11 by u3) makes the next post a reply to it
        click(row(a, "c11").rlcomment);
        assertEquals("回复：红红", ((EditText) a.findViewById(R.id.et_reply)).getHint().toString());
        // The reply's POST body adds replyId=c11 to the usual fields, and the new top row names
        // the author replied to.
        send(a, "同感同感");
        JsonObject reply = commentWith("同感同感");
        assertEquals("c11", reply.get("replyId").getAsString());
        assertTrue(requests().contains("POST 2/comment/add {objId=f1, content=同感同感, type=2, replyId=c11}"));
        CommentViewHolder top = (CommentViewHolder) list(a).findViewHolderForAdapterPosition(0);
        assertEquals("红红", top.tvReplyName.getText().toString());
    }

    @Test
    public void tappingOnesOwnCommentDeletesIt() {
        signIn("13800000001", "pass111");
        CommentActivity a = openComments(this);
        int before = list(a).getAdapter().getItemCount();

        // A tap on c12, a comment of the signed-in user, offers delete in the dialog; confirming
        // removes it from the store and one row from the list.
        click(row(a, "c12").rlcomment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除", ((TextView) dialog.findViewById(R.id.report_dialog_text)).getText().toString());
        click(dialog.findViewById(R.id.rl_report));

        assertNull(server.store.find("comments", "commentId", "c12"));
        assertEquals(before - 1, list(a).getAdapter().getItemCount());
    }

    @Test
    public void reportingAnotherUsersCommentEndsOnTheReportResult() {
        signIn("13800000001", "pass111");
        CommentActivity a = openComments(this);

        // A long press on c10 offers a report; confirming opens the report screen.
        row(a, "c10").rlcomment.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("举报", ((TextView) dialog.findViewById(R.id.report_dialog_text)).getText().toString());
        click(dialog.findViewById(R.id.rl_report));
        ReportActivity report = next(a);

        // Reason 3 is chosen; the stored report keeps the comment id as objId, type "1" and
        // reasonId "3", the report screen finishes and the result screen follows.
        click(report.findViewById(R.id.ll_report_reason_3));
        click(report.findViewById(R.id.btn_report_submit));

        JsonObject stored = server.store.list("commentReports").get(0).getAsJsonObject();
        assertEquals("c10", stored.get("objId").getAsString());
        assertEquals("1", stored.get("type").getAsString());
        assertEquals("3", stored.get("reasonId").getAsString());
        assertTrue(report.isFinishing());
        ReportResultActivity result = next(report);
        assertTrue(texts(result).contains(result.getString(R.string.report_result_text)));
    }

    @Test
    public void aReportOfAVanishedCommentStaysOnTheReportScreenWithTheReason() {
        CommentActivity a = openComments(this);
        row(a, "c10").rlcomment.performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_report));
        ReportActivity report = next(a);
        // The comment is removed from the store after the report screen opened, so the submit
        // fails: the screen stays open, toasts the error, makes the submit button clickable again
        // and stores no report.
        server.store.list("comments").remove(server.store.find("comments", "commentId", "c10"));

        click(report.findViewById(R.id.btn_report_submit));

        assertFalse(report.isFinishing());
        assertEquals("内容不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(report.findViewById(R.id.btn_report_submit).isClickable());
        assertEquals(0, server.store.list("commentReports").size());
    }

    @Test
    public void theOlderReportDialogHandsTheCommentToTheReportScreen() {
        CommentActivity a = openComments(this);
        // The dialog is built by hand with comment id c7; its report button hands that id to the
        // report screen, so the submitted report's objId is c7.
        ReportDialog dialog = new ReportDialog(a, R.style.reportdialog);
        dialog.setText(a.getString(R.string.report));
        dialog.setCommentId("c7");
        dialog.show();
        click(dialog.findViewById(R.id.rl_report));
        ReportActivity report = next(a);
        assertNotNull(report);

        click(report.findViewById(R.id.btn_report_submit));

        assertEquals("c7", server.store.list("commentReports").get(0).getAsJsonObject().get("objId").getAsString());
    }
}
