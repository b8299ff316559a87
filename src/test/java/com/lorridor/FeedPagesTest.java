/*
 * Robolectric tests that open the feed detail, web feed, tag, style and author pages through deep
 * links, act on their views, and check the result three ways: in the views, in the request log
 * from requests(), and in the JSON records of server.store. Taps go through click(), and most are
 * followed by advance() so that delayed posts and server answers land before the asserts run.
 * Tests that need a signed-in user call signIn() before opening the page. The like and favourite
 * tests show the split this creates: signed-in actions are posted to the server, while signed-out
 * ones stay in the local DAOs.
 */
package com.lorridor;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.lorridor.activity.FeedDetailActivity;
import com.lorridor.activity.GalleryActivity;
import com.lorridor.database.dao.HistoryFeedDao;
import com.lorridor.database.dao.TopicFavDao;
import com.lorridor.database.greenDao.helper.LikeDaoHelper;
import com.lorridor.ijkplayer.activity.VideoActivity;
import com.lorridor.ijkplayer.content.RecentMediaStorage;
import com.lorridor.ijkplayer.widget.media.IjkVideoView;
import com.lorridor.viewholder.ModuleImageVH;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedPagesTest extends AppTestBase {

    /** Runs the main looper's clock forward (animations, delayed posts, frames). */
    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    private JsonObject user(String id) {
        // Reads the user record whose userId field matches, at the moment of the call, so tests
        // call it only after advance() has let the request reach the server.
        return server.store.find("users", "userId", id);
    }

    /**
     * Matches by prefix, so any query or body after the method and path is ignored. For example,
     * "POST 2/favorite" matches "POST 2/favorite/feedCancel". An empty log gives false.
     */
    private boolean logged(String prefix) {
        for (String r : requests()) {
            if (r.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Scrolls the list until a row of the view type is bound; returns its holder. */
    private RecyclerView.ViewHolder scrollTo(RecyclerView rv, int viewType) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemViewType(i) == viewType) {
                rv.scrollToPosition(i);
                advance(100);
                return rv.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    private String clickCount(Activity a, int id) {
        // Returns the text of any TextView by id, so it serves for counters and for the not-found
        // tip text alike.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aFeedLinkFillsTheDetailPageAndIsRecordedAsBrowsed() {
        Activity blank = open("xsj://feed_detail_blank?feedId=f1");
        // The blank link's activity is expected to lead on to the real page, so the activity that
        // next(blank) yields must be a FeedDetailActivity.
        Activity a = next(blank);
        assertTrue(a instanceof FeedDetailActivity);
        assertTrue(requests().contains("GET 2/feed/detail?feedId=f1"));
        List<String> texts = texts(a);
        assertTrue(texts.contains("宝宝第一次吃辅食，这样准备不手忙脚乱"));
        assertTrue(texts.contains("育儿小百科"));
        assertEquals("12", clickCount(a, R.id.tv_comment_num));
        // Opening the detail page alone is enough to record the feed in the local browse history.
        assertTrue(HistoryFeedDao.getInstance().getItemById("f1"));
    }

    @Test
    public void anUnknownFeedShowsTheNotFoundTip() {
        Activity a = open("xsj://feed_detail?feedId=nope");
        // For an unknown id the tip is shown and the bottom bar is hidden, so no like, favourite
        // or comment controls are reachable.
        assertEquals(View.VISIBLE, a.findViewById(R.id.none_tip).getVisibility());
        assertEquals("内容不存在", clickCount(a, R.id.tv_none_tip));
        assertEquals(View.GONE, a.findViewById(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void likeAndFavouriteSignedInGoToTheServerAndItsCountsShow() {
        signIn("13800000001", "pass111");
        Activity a = open("xsj://feed_detail?feedId=f2");
        click(a.findViewById(R.id.ll_like));
        advance(700);
        // This is a substring check on the JSON text of the likes array, so the id only has to
        // appear somewhere in it.
        assertTrue(user("u1").getAsJsonArray("likes").toString().contains("f2"));
        assertEquals("1", clickCount(a, R.id.tv_like_num));
        assertTrue(a.findViewById(R.id.iv_like).isSelected());

        click(a.findViewById(R.id.ll_fav));
        advance(1000);
        assertTrue(user("u1").getAsJsonArray("feedFavs").toString().contains("f2"));
        // Adding a favourite sends no delete broadcast; only the cancel below does, so the count
        // goes from 0 to 1.
        assertEquals(0, feedFavDelBroadcasts());
        click(a.findViewById(R.id.ll_fav));
        advance(1000);
        assertTrue(logged("POST 2/favorite/feedCancel"));
        assertFalse(user("u1").getAsJsonArray("feedFavs").toString().contains("f2"));
        assertEquals(1, feedFavDelBroadcasts());
    }

    /**
     * Counts every broadcast the application has sent with this action since the test began. The
     * total therefore accumulates and is never reset between the two checks.
     */
    private int feedFavDelBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("feed_fav_del_action".equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void likeAndFavouriteSignedOutStayOnTheDevice() {
        // There is no signIn here, so the like and the favourite must land in LikeDaoHelper and
        // TopicFavDao rather than on the server.
        Activity a = open("xsj://feed_detail?feedId=f2");
        click(a.findViewById(R.id.ll_like));
        advance(700);
        assertNotNull(LikeDaoHelper.getLikeInfoById("f2"));
        assertEquals("1", clickCount(a, R.id.tv_like_num));
        click(a.findViewById(R.id.ll_fav));
        advance(1000);
        assertTrue(TopicFavDao.getInstance().getFavorByItemId("f2"));
        // Both prefix checks cover every like and favourite POST, including feedCancel.
        assertFalse(logged("POST 2/like"));
        assertFalse(logged("POST 2/favorite"));
    }

    @Test
    public void theCommentFooterLoadsTheNextPagesOnce() {
        Activity a = open("xsj://feed_detail?feedId=f1");
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        // Two passes over the first row of view type 0x0a, each with 500 ms to let an answer
        // arrive. The count below must come to exactly two list requests across both passes.
        scrollTo(rv, 0x0a);
        advance(500);
        scrollTo(rv, 0x0a);
        advance(500);
        int pages = 0;
        for (String r : requests()) {
            if (r.startsWith("POST 2/comment/list")) {
                pages++;
            }
        }
        // 12 comments: 5 come with the feed, then pages at f1:5 and f1:10, each asked once.
        assertEquals(2, pages);
        assertTrue(requests().contains("POST 2/comment/list {wp=f1:5}"));
        int comments = 0;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Counts rows of view type 0x09; all 12 must be present after both pages have loaded.
            comments += rv.getAdapter().getItemViewType(i) == 0x09 ? 1 : 0;
        }
        assertEquals(12, comments);
    }

    @Test
    public void aCommentAndAReplyArePostedAndTheCountFollows() {
        signIn("13800000001", "pass111");
        Activity a = open("xsj://feed_detail?feedId=f2");
        click(a.findViewById(R.id.tv_reply));
        ((EditText) a.findViewById(R.id.et_real_reply)).setText("很有用");
        click(a.findViewById(R.id.send));
        advance(100);
        // Each post adds one to the shown count: one comment gives 4 here, and the reply plus the
        // plain comment below give 6.
        assertEquals("4", clickCount(a, R.id.tv_comment_num));
        assertNotNull(server.store.find("comments", "content", "很有用"));

        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        // The first comment row is u1's own (newest first); the second is another user's.
        int second = -1;
        // seen counts only rows of type 0x09, and the loop stops once the second one is found.
        // second stays -1 when there are fewer than two such rows.
        for (int i = 0, seen = 0; i < rv.getAdapter().getItemCount() && second < 0; i++) {
            if (rv.getAdapter().getItemViewType(i) == 0x09 && ++seen == 2) {
                second = i;
            }
        }
        rv.scrollToPosition(second);
        advance(100);
        // Tapping a comment row makes it the reply target, and the input hint changes to the reply
        // prefix.
        click(rv.findViewHolderForAdapterPosition(second).itemView);
        assertTrue(((EditText) a.findViewById(R.id.et_real_reply)).getHint().toString().startsWith("回复："));
        EditText input = (EditText) a.findViewById(R.id.et_real_reply);
        input.setText("同意");
        click(a.findViewById(R.id.send));
        JsonObject reply = server.store.find("comments", "content", "同意");
        // Only a post made with a reply target carries replyId in its stored record.
        assertTrue(reply.has("replyId"));
        // The reply target is cleared once the reply is posted: the next post is a plain comment.
        input.setText("再说一句");
        click(a.findViewById(R.id.send));
        assertFalse(server.store.find("comments", "content", "再说一句").has("replyId"));
        // The count is read only after advance(), once both posts have had time to update the bar.
        advance(100);
        assertEquals("6", clickCount(a, R.id.tv_comment_num));
    }

    @Test
    public void postingSignedOutOpensSignIn() {
        Activity a = open("xsj://feed_detail?feedId=f2");
        click(a.findViewById(R.id.tv_reply));
        ((EditText) a.findViewById(R.id.et_real_reply)).setText("你好");
        click(a.findViewById(R.id.send));
        // When signed out, send starts the login deep link instead of posting, and no comment/add
        // request appears in the log.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("xsj://login", next.getData().toString());
        assertFalse(logged("POST 2/comment/add"));
    }

    @Test
    public void sharingCopiesTheFeedLink() {
        Activity a = open("xsj://feed_detail?feedId=f1");
        click(a.findViewById(R.id.ll_share));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The copy action in the share dialog puts the server base plus /h5/feed/<feedId> on the
        // clipboard as its first item.
        click(dialog.findViewById(R.id.tv_share_copy_link));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.getBase() + "/h5/feed/f1", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theVideoPlaysFullScreenAndResumesWhereItWasLeft() {
        // The app-wide flag is set before the page opens; the test relies on it so that tapping
        // the image starts playback at once.
        XsjApp.getInstance().isNoWifiPlayVideoConfirm = true;
        Activity a = open("xsj://feed_detail?feedId=f3");
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder video = scrollTo(rv, 0x01);
        click(video.itemView.findViewById(R.id.image));
        advance(50);
        IjkVideoView view = (IjkVideoView) a.findViewById(R.id.video_view);
        assertTrue(view.isPlaying());
        click(a.findViewById(R.id.iv_media_full_screen));
        // The full-screen button starts another activity whose videoPath extra is the server base
        // plus /video/f3.mp4.
        Intent full = shadowOf(a).getNextStartedActivity();
        String src = server.getBase() + "/video/f3.mp4";
        assertEquals(src, full.getStringExtra("videoPath"));

        // A player is built from that same intent and run for 3000 ms. Pausing it stores the
        // playback progress in RecentMediaStorage, keyed by URL, and the stored value must be at
        // least 3000.
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, full).setup();
        advance(3000);
        player.pause();
        int kept = RecentMediaStorage.getInstance(a).getProgressByUrl(src);
        assertTrue("kept " + kept, kept >= 3000);
        player.stop().destroy();
        // A new player built from the same intent must start at or past the stored progress.
        VideoActivity again = Robolectric.buildActivity(VideoActivity.class, full).setup().get();
        advance(10);
        assertTrue(((IjkVideoView) again.findViewById(R.id.video_view)).getCurrentPosition() >= kept);
    }

    @Test
    public void tappingAnImageOpensTheGalleryAtIt() {
        Activity a = open("xsj://feed_detail?feedId=f1");
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        int second = -1;
        int seen = 0;
        // Unlike the comment loop, this scan runs to the end. seen equals 2 only once, though, so
        // second is set a single time.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemViewType(i) == 0x04 && ++seen == 2) {
                second = i;
            }
        }
        rv.scrollToPosition(second);
        advance(100);
        ModuleImageVH vh = (ModuleImageVH) rv.findViewHolderForAdapterPosition(second);
        click(vh.image);
        Activity gallery = next(a);
        assertTrue(gallery instanceof GalleryActivity);
        // The index label is 1-based over three images: tapping the second shows "2/3", and moving
        // the pager to item 2 shows "3/3".
        assertEquals("2/3", ((TextView) gallery.findViewById(R.id.tv_gallery_index)).getText().toString());
        ((ViewPager) gallery.findViewById(R.id.vp_gallery)).setCurrentItem(2);
        assertEquals("3/3", ((TextView) gallery.findViewById(R.id.tv_gallery_index)).getText().toString());
    }

    @Test
    public void aWebFeedLoadsWithTheAppParamsFillsItsBarAndAnswersTheBridge() {
        String url = "https://m.app.example/h5/feed/f1";
        // The page URL is encoded into the url query parameter, next to feedId.
        Activity a = open("xsj://feed_web?url=" + Uri.encode(url) + "&feedId=f1");
        BridgeWebView web = (BridgeWebView) a.findViewById(R.id.web_view);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The page is loaded as the given URL plus platform=android and a version parameter.
        assertTrue(loaded, loaded.startsWith(url + "?platform=android&version="));
        assertTrue(logged("GET 2/feed/extraInfo"));
        assertEquals("12", clickCount(a, R.id.tv_comment_num));

        // The bridge message is JSON with handlerName, data (itself a JSON string) and callbackId.
        // Passing MESSAGE_PREFIX plus the encoded message to shouldOverrideUrlLoading delivers it
        // as the page would.
        String msg = "{\"handlerName\":\"XSJToast\",\"data\":\"{\\\"msg\\\":\\\"你好\\\"}\",\"callbackId\":\"cb1\"}";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BridgeWebView.MESSAGE_PREFIX + Uri.encode(msg)));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // The handler's answer is loaded back into the page, and it names callback cb1.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("cb1"));

        msg = "{\"handlerName\":\"XSJLogin\",\"callbackId\":\"cb2\"}";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BridgeWebView.MESSAGE_PREFIX + Uri.encode(msg));
        // The login handler starts the login deep link.
        assertEquals("xsj://login", shadowOf(a).getNextStartedActivity().getData().toString());

        // A link to another site: that page gets no answer from the bridge.
        String other = "https://other.example/page";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
        // After the web view is sent to another site and that page has started, the same login
        // message must start no activity.
        shadowOf(web).getWebViewClient().onPageStarted(web, other, null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BridgeWebView.MESSAGE_PREFIX + Uri.encode(msg));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void tagAndStyleTagPagesShowTheirFeeds() {
        Activity tag = open("xsj://feed_keyword?tag=辅食");
        // A prefix check, so the test does not depend on how the tag value is encoded in the
        // query.
        assertTrue(logged("GET 2/feed/tag?tag="));
        assertTrue(texts(tag).toString(), texts(tag).toString().contains("宝宝第一次吃辅食，这样准备不手忙脚乱"));
        Activity style = open("xsj://feed_style?tag=辅食");
        assertTrue(logged("GET 2/feed/style?tag="));
        // The tag page is checked by substring over the joined text list, but here the title must
        // be one whole shown text.
        assertTrue(texts(style).toString(), texts(style).contains("宝宝第一次吃辅食，这样准备不手忙脚乱"));
    }

    @Test
    public void anAuthorPagePagesItsFeedsAndIsFollowed() {
        signIn("13800000001", "pass111");
        Activity a = open("xsj://media_detail?mediaId=m2");
        assertTrue(texts(a).contains("童装搭配师"));
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        // Scrolling to the last row loads the next page, which is asked for with mediaId and wp=6
        // and brings the row count to 13.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        advance(300);
        // The next page keeps the author: it is asked with mediaId and the cursor.
        assertTrue(requests().toString(), requests().contains("GET 3/media/detail?mediaId=m2&wp=6"));
        assertEquals(13, rv.getAdapter().getItemCount());

        rv.scrollToPosition(0);
        advance(100);
        // The follow button sits in the row at position 0. Tapping it adds m2 to u1's follows and
        // changes the button text.
        click(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_follow));
        assertTrue(user("u1").getAsJsonArray("follows").toString().contains("m2"));
        assertEquals("已关注", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_follow)).getText().toString());
    }
}
