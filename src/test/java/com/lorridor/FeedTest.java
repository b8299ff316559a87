/*
 * Robolectric tests of the home tab's pager of tag pages, run with a 900 dp screen height
 * qualifier. Each page is looked up by the fragment tag "android:switcher:<pager id>:<position>"
 * under the "INDEX" fragment, and tab() and click() drive it. Results are checked against the
 * request log and server.store, and tests that change the store hold its lock while doing so.
 * Answers arrive from other threads, so sentSoon() polls the log before settling. animate() steps
 * the looper clock frame by frame, with short real sleeps, until the server has been quiet for 150
 * ms.
 */
package com.lorridor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorridor.activity.MainActivity;
import com.lorridor.database.dao.HistoryFeedDao;
import com.lorridor.server.Host;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab (FeedFragment): feed tags, a tag's feed stream, the style-buy page and the follow page.
 */
@Config(qualifiers = "h900dp")
public class FeedTest extends AppTestBase {

    @Test
    public void openingTheAppShowsTheTagsAndTheFirstTagsFeedsWithItsBanners() {
        // open(null) opens the app's default entry point, which the test expects to be
        // MainActivity.
        Activity main = open(null);
        assertTrue(main instanceof MainActivity);
        assertSent("GET 2/timeline/tagBar?type=2");
        // The first tag, rec, is loaded with type=2 as soon as the tag bar arrives.
        assertSent("GET 3/timeline/index?tag=rec&type=2");
        assertShows(main, Arrays.asList("推荐", "穿搭", "关注", "好物",
                "辅食", "睡眠", "早教", "今日 08:00", "宝宝发烧时家长该做什么"));
        RecyclerView list = page(main, 0);
        // Rows further down bind only after scrolling to position 5 and settling.
        list.scrollToPosition(5);
        settle();
        assertShows(main, Arrays.asList("夏天带娃出门必备清单"));
        // Passes when a single shown text holds both the marker and the title.
        assertTrue(texts(main).stream().anyMatch(t -> t.contains("置顶") && t.contains("宝宝第一次吃辅食")));
        // slide banner, little banner (7 tiles over 2 pages), tag banner, headlines, then 6 feeds and the footer
        assertEquals(11, list.getAdapter().getItemCount());
        // The row at position 1 holds a ViewPager; its adapter count of 2 is the number of banner
        // pages.
        ViewPager banner = (ViewPager) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_pager);
        assertEquals(2, banner.getAdapter().getCount());
    }

    @Test
    public void refreshCountsNewFeedsAndScrollingPagesToTheEndThenBackToTop() throws Exception {
        Activity main = open(null);
        JsonObject fresh = JsonParser.parseString("{\"id\":\"f99\",\"type\":2,\"title\":\"新发布的育儿文章\","
                + "\"name\":\"育儿小百科\",\"mediaId\":\"m1\",\"link\":\"xsj://feed_detail?feedId=f99\","
                + "\"streams\":[\"rec\"]}").getAsJsonObject();
        // The lock is the server store itself, so server threads cannot read the array halfway
        // through the change. The loop puts the new feed first by appending it and then shifting
        // the rest right. For example, [a,b] becomes [a,b,f], then [a,a,b] after the shift, then
        // [f,a,b].
        synchronized (server.store) {
            com.google.gson.JsonArray feeds = server.store.list("feeds");
            feeds.add(fresh);
            for (int i = feeds.size() - 1; i > 0; i--) {
                feeds.set(i, feeds.get(i - 1));
            }
            feeds.set(0, fresh);
        }
        // tapping the shown tab again refreshes it
        main.findViewById(R.id.tab_index).performClick();
        // 1500 ms is enough for the refresh animation and the second index answer, and animate
        // waits past that until the server is quiet.
        animate(1500);
        // Two identical index requests are expected: one at start-up and one from the refresh.
        assertEquals(2, count(requests(), "GET 3/timeline/index?tag=rec&type=2"));
        // The popup is read through the fragment's private popupWindow field; the single new feed
        // makes its title count 1.
        PopupWindow popup = field(currentFragment(main), "popupWindow");
        assertEquals("为你更新了1条内容", ((TextView) popup.getContentView().findViewById(R.id.title_tv)).getText().toString());
        assertShows(main, Arrays.asList("新发布的育儿文章"));

        RecyclerView list = page(main, 0);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        // Each scroll to the last row asks for the next page, first at wp=6 and then at wp=12.
        sentSoon("GET 3/timeline/index?wp=6&tag=rec&type=1");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        sentSoon("GET 3/timeline/index?wp=12&tag=rec&type=1");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        // The third scroll must not repeat wp=12, because that page ended the list.
        assertEquals(1, count(requests(), "GET 3/timeline/index?wp=12&tag=rec&type=1"));
        // 4 header rows + 15 feeds + footer; the last page ended the list
        assertEquals(20, list.getAdapter().getItemCount());
        // Position 19 is the footer, the last of the 20 rows, and its progress bar is gone once
        // there are no more pages.
        View footer = list.findViewHolderForAdapterPosition(19).itemView;
        assertEquals(View.GONE, footer.findViewById(R.id.pb_footer).getVisibility());

        // Scrolling up by 50 px makes both the back-to-top and history buttons visible.
        list.scrollBy(0, -50);
        View backTop = currentFragment(main).getView().findViewById(R.id.iv_back_top);
        View history = currentFragment(main).getView().findViewById(R.id.iv_history);
        assertEquals(View.VISIBLE, backTop.getVisibility());
        assertEquals(View.VISIBLE, history.getVisibility());
        click(history);
        assertEquals("xsj://history", shadowOf(main).getNextStartedActivity().getData().toString());
        click(backTop);
        // idleFor(700) gives the scroll back to the top time to finish before the first visible
        // position is read.
        idleFor(700);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void switchingTagsShowsTheStyleBuyPageWhoseCardsAndChipsOpenTheirLinks() {
        Activity main = open(null);
        click(tab(main, 1));
        // Tapping tab 1 moves the pager to item 1 and loads the style stream.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.home_view_pager)).getCurrentItem());
        assertSent("GET 2/timeline/style?tag=style&type=2");
        assertShows(main, Arrays.asList("女宝", "男宝", "森系小清新连衣裙搭配", "亲子装这样穿最吸睛"));
        RecyclerView grid = page(main, 1);
        // banner, its divider, tag chips, 6 cards, footer
        assertEquals(10, grid.getAdapter().getItemCount());

        // Position 3 is the first card, after the banner, its divider and the chips row; it opens
        // feed f15.
        click(grid.findViewHolderForAdapterPosition(3).itemView);
        assertEquals("xsj://feed_detail?feedId=f15", shadowOf(main).getNextStartedActivity().getData().toString());
        // Chips are children of the ll view in the row at position 2; child 1 opens the style page
        // for its tag.
        ViewGroup chips = (ViewGroup) grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll);
        click(chips.getChildAt(1));
        assertEquals("xsj://feed_style?tag=男宝", shadowOf(main).getNextStartedActivity().getData().toString());

        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        settle();
        sentSoon("GET 2/timeline/style?wp=6&tag=style&type=1");
        // The next page at wp=6 brings the grid to 12 rows.
        assertEquals(12, grid.getAdapter().getItemCount());
    }

    @Test
    public void tappingAFeedOpensItsLinkAndReadFeedsShowGreyTitles() {
        // f5 is put into history before the app opens, so its row is bound with a grey title from
        // the start.
        HistoryFeedDao.getInstance().insertItem("f5");
        Activity main = open(null);
        RecyclerView list = page(main, 0);
        int grey = main.getResources().getColor(R.color.text_color_4);
        list.scrollToPosition(5);
        settle();
        TextView small = titleOf(list, "夏天带娃出门必备清单");
        assertNotEquals(grey, small.getCurrentTextColor());
        click(itemOf(list, small));
        // A tap turns the title grey at once, opens the detail page for f2 and records f2 in
        // history.
        assertEquals(grey, small.getCurrentTextColor());
        Activity detail = next(main);
        assertEquals("xsj://feed_detail?feedId=f2", detail.getIntent().getData().toString());
        assertTrue(HistoryFeedDao.getInstance().getItemById("f2"));

        // After scrolling to position 8, one title is expected grey from history and the other in
        // the normal colour.
        list.scrollToPosition(8);
        settle();
        TextView read = titleOf(list, "宝宝晚上总是醒，试试这三个小方法，亲测有效");
        TextView unread = titleOf(list, "一岁宝宝玩什么玩具好");
        assertEquals(grey, read.getCurrentTextColor());
        assertNotEquals(grey, unread.getCurrentTextColor());
    }

    @Test
    public void theSearchBoxAndButtonOpenArticleSearch() {
        Activity main = open(null);
        click(main.findViewById(R.id.et_search_key));
        // The search box and the toolbar icon both open article search with type=0.
        assertEquals("xsj://search_index?type=0", shadowOf(main).getNextStartedActivity().getData().toString());
        click(main.findViewById(R.id.toolbar_right_icon));
        assertEquals("xsj://search_index?type=0", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void signedOutTheFollowPageRecommendsAuthorsAndFollowingAsksToSignIn() {
        Activity main = open(null);
        click(tab(main, 2));
        assertSent("GET 2/timeline/follow");
        assertShows(main, Arrays.asList("育儿小百科", "童装搭配师", "玩具测评君", "粉丝 120"));
        RecyclerView list = page(main, 2);
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_follow));
        // When signed out, the follow button starts login and no follow request is sent.
        assertEquals("xsj://login", shadowOf(main).getNextStartedActivity().getData().toString());
        assertFalse(requests().contains("GET 2/media/follow?mediaId=m1"));
    }

    @Test
    public void aSignedInUserFollowsAnAuthorSeesItsFeedsAndUnfollowsIt() {
        signIn("13800000001", "pass111");
        Activity main = open(null);
        click(tab(main, 2));
        RecyclerView list = page(main, 2);
        TextView follow = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_follow);
        click(follow);
        // The tap sends the request from a worker thread, so the store is checked only after
        // sentSoon.
        sentSoon("GET 2/media/follow?mediaId=m1");
        assertTrue(follows("u1").contains("\"m1\""));
        assertEquals("已关注", follow.getText().toString());
        // The follower count text goes from 120 to 121 after the follow.
        assertShows(main, Arrays.asList("粉丝 121"));

        // A pull on the ptr frame refreshes the follow page, giving the second follow request.
        pull(currentFragment(main).getView().findViewById(R.id.ptr_frame_layout), list);
        assertEquals(2, count(requests(), "GET 2/timeline/follow"));
        // the followed author's feeds, with the other authors recommended after the second one
        java.util.List<String> shown = Host.texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("宝宝晚上总是醒，试试这三个小方法，亲测有效",
                "童装搭配师", "玩具测评君")));
        assertFalse(shown.contains("夏天带娃出门必备清单"));
        // This passes as long as the two names are not both shown.
        assertFalse(shown.contains("育儿小百科") && shown.contains("辅食达人"));
    }

    @Test
    public void unfollowingAsksForConfirmationFirst() {
        signIn("13800000002", "pass222");
        Activity main = open(null);
        click(tab(main, 2));
        RecyclerView list = page(main, 2);
        // For u2, the row at position 2 is author m2; its follower count goes from 45 to 46 when
        // followed.
        TextView follow = (TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_follow);
        click(follow);
        sentSoon("GET 2/media/follow?mediaId=m2");
        assertEquals("[\"m2\"]", follows("u2"));
        assertShows(main, Arrays.asList("已关注", "粉丝 46"));

        // A tap while already followed opens a confirm dialog instead of unfollowing. The left
        // button leaves follows unchanged; the right one unfollows and brings the count back to
        // 45.
        click(follow);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定不再关注TA吗？", ((TextView) dialog.findViewById(R.id.tv_tip_dialog_tip)).getText().toString());
        click(dialog.findViewById(R.id.tv_tip_dialog_left));
        assertEquals("[\"m2\"]", follows("u2"));
        click(follow);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_dialog_right));
        sentSoon("GET 2/media/unFollow?mediaId=m2");
        assertEquals("[]", follows("u2"));
        assertEquals("关注", follow.getText().toString());
        assertShows(main, Arrays.asList("粉丝 45"));

        // A follow on the author's feed page shows on the open follow page.
        Activity feed = open("xsj://feed_detail?feedId=f2");
        click(feed.findViewById(R.id.tv_follow));
        sentSoon("GET 2/media/follow?mediaId=m2");
        // settle() after finish() lets the main activity resume and rebind before its texts are
        // read.
        feed.finish();
        settle();
        assertShows(main, Arrays.asList("已关注", "粉丝 46"));
    }

    @Test
    public void aFailedTagRequestShowsTheReloadViewWhoseTapRetries() {
        // The saved property is put back before the reload tap. Meanwhile, port 1 on the loopback
        // address makes every request fail, so the reload view appears.
        String server = System.getProperty("xsj.server");
        System.setProperty("xsj.server", "http://127.0.0.1:1");
        final Activity main = open(null);
        final View reload = main.findViewById(R.id.rl_load_error);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reload.getVisibility());

        System.setProperty("xsj.server", server);
        click(reload);
        // Once the real server is restored, tapping reload hides the view and the tags load.
        waitFor(() -> reload.getVisibility() == View.GONE);
        settle();
        assertShows(main, Arrays.asList("推荐", "早教"));
    }

    @Test
    public void theSwitchIndexTagBroadcastSelectsThatTag() {
        Activity main = open(null);
        // The tag extra selects page 3, whose stream is asked for as tag=goods.
        main.sendBroadcast(new Intent("switch_index_tag").putExtra("tag", "好物"));
        settle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.home_view_pager)).getCurrentItem());
        assertSent("GET 3/timeline/index?tag=goods&type=2");
        assertShows(main, Arrays.asList("出行", "玩具", "婴儿床", "如何挑选安全的婴儿床"));
    }

    private void assertShows(Activity activity, java.util.List<String> expected) {
        java.util.List<String> shown = texts(activity);
        // containsAll needs each expected text to be one whole shown text, and the failure message
        // lists everything that was shown.
        assertTrue("shown: " + shown, shown.containsAll(expected));
    }

    /**
     * Waits until the stand-in has had the request (sent from a worker after the tap), then lets
     * its answer arrive.
     */
    private void sentSoon(final String request) {
        waitFor(() -> requests().contains(request));
        settle();
        // Checked again after settle(), with the full log in the message, so that a wait which
        // ended without the request fails here.
        assertSent(request);
    }

    private void assertSent(String request) {
        assertTrue("sent: " + requests(), requests().contains(request));
    }

    private String follows(String userId) {
        // Holds the same lock as the store edits above. It returns the follows array as JSON text,
        // or "[]" when the user has no such field.
        synchronized (server.store) {
            JsonObject user = server.store.find("users", "userId", userId);
            return user.has("follows") ? user.get("follows").toString() : "[]";
        }
    }

    private static Fragment currentFragment(Activity main) {
        Fragment tab = ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("INDEX");
        int current = ((ViewPager) main.findViewById(R.id.home_view_pager)).getCurrentItem();
        // The child tag joins the pager id and the current item. This gives null if that page
        // fragment has not been created yet.
        return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_view_pager + ":" + current);
    }

    private static RecyclerView page(Activity main, int position) {
        Fragment tab = ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("INDEX");
        // The page at the given position must already have been created and have a view, or this
        // throws.
        Fragment page = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_view_pager + ":" + position);
        return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    private static View tab(Activity main, int index) {
        // The tab strip is the first child of the indicator; the tab at index is one of its
        // children.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        return strip.getChildAt(index);
    }

    private static TextView titleOf(RecyclerView list, String title) {
        // Searches only the rows currently attached to the list, so the wanted row must be on
        // screen; otherwise the AssertionError is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (tv != null && title.equals(tv.getText().toString())) {
                return tv;
            }
        }
        throw new AssertionError("no row titled " + title);
    }

    private static View itemOf(RecyclerView list, View child) {
        // Returns the row view that contains the given child, or null if it is not inside an item.
        return list.findContainingItemView(child);
    }

    /**
     * Drags the list down by 400 px and lets go, as a user pulls to refresh.
     */
    private void pull(View ptr, View list) {
        // Every event shares down time t, and each event time is t plus its y, so the moves are
        // spaced apart. y runs from 120 to 500 in steps of 20 (20 moves), and the final up at 500
        // makes the 400 px drag from 100.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 500; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
        animate(1500);
    }

    /**
     * Runs the main looper while its clock moves on a frame at a time (at least ms, then until the
     * stand-in is quiet): the pull-to-refresh header animates by re-posting itself at once until
     * its scroller, which reads the clock, is done.
     */
    private void animate(long ms) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long clockEnd = SystemClock.uptimeMillis() + ms;
        long start = System.currentTimeMillis();
        long end = start + 15000;
        // Each round runs up to 500 due tasks, then moves the clock on 16 ms and sleeps 2 ms of
        // real time. The loop gives up after 15 s of real time. It returns only when the clock has
        // passed ms, at least 500 ms of real time have gone by, the looper is idle and the server
        // has been quiet for 150 ms.
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            if (SystemClock.uptimeMillis() >= clockEnd && System.currentTimeMillis() - start > 500
                    && looper.isIdle() && server.isQuiet(150)) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            Host.sleep(2);
        }
    }

    /**
     * Counts exact matches, unlike a prefix check, so the query string must be given in full.
     */
    private static int count(java.util.List<String> log, String request) {
        int n = 0;
        for (String r : log) {
            if (r.equals(request)) {
                n++;
            }
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void idleFor(long ms) {
        // Unlike animate(), this only runs tasks due within ms of looper time; it neither waits
        // for the server nor settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
