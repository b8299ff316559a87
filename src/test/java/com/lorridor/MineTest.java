package com.lorridor;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorridor.cache.FavCache;
import com.lorridor.database.dao.HistoryItemDao;
import com.lorridor.database.dao.StyleFavDao;
import com.lorridor.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The user's own lists: favourite goods and styles, my follows, my fans, my articles and the
 * browsing history, each from its xsj:// link against the stand-in.
 */
public class MineTest extends AppTestBase {

    /**
     * Returns the array under key in the user record found by userId. Tests add to it before a
     * screen loads to seed that user's server-side list, and read it afterwards to see what the
     * server changed.
     */
    private JsonArray userList(String userId, String key) {
        return Store.userList(server.store.find("users", "userId", userId), key);
    }

    /** The first shown view under root whose text is the given one. */
    private static View withText(View root, String text) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so INVISIBLE and
        // GONE views never match. This keeps hidden tabs or rows that carry the same text out of
        // the search.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the full text counts as a match; a TextView whose text merely contains the string
        // is passed over.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The search is depth first with children in index order, and the first match found is the
        // one returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private void clickText(Activity a, String text) {
        // Searching from the decor view covers the whole window, not only the content layout.
        View v = withText(a.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text + " in " + texts(a), v);
        // The matched label is often a plain TextView inside a clickable row or tab, so the loop
        // climbs until a view has a click listener. If none has one, it stops at the topmost View
        // ancestor and clicks that.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        click(v);
    }

    /** Confirms the shown TipDialog (its right button). */
    private void confirmDialog() {
        // Only the most recently shown dialog is taken, so call this right after the tap that
        // opened it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // Tests call this after tapping an unfollow, because the unfollow request is only sent
        // once this button confirms it.
        click(d.findViewById(R.id.tv_tip_dialog_right));
    }

    /**
     * Matches by prefix, so "POST 2/history" counts both the item and the feed history posts; an
     * empty log gives 0.
     */
    private static int count(List<String> log, String prefix) {
        int n = 0;
        for (String r : log) {
            if (r.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void signedOutFavouritesAreTheDeviceOnesAndSigningInShowsTheServerOnes() {
        // One favourite is kept on the device (g2) and one on the server for u1 (g5). The screen
        // must show only g2 while signed out and only g5 after signing in.
        FavCache.addFavSingleItem("g2", "11");
        userList("u1", "favGoods").add("g5");
        Activity fav = open("xsj://fav");

        // While signed out, the screen sends the device's item ids in the request body to get
        // their details.
        assertTrue(requests().contains("GET 2/init/index"));
        assertTrue(requests().contains("POST 2/favorite/local {itemIds=[g2]}"));
        assertTrue(texts(fav).toString(), texts(fav).contains(goodsTitle("g2")));
        assertEquals(View.VISIBLE, fav.findViewById(R.id.ll_login_tip).getVisibility());

        // Pausing by hand here lets the resume below act as the return from the login screen; the
        // reload asserted afterwards is expected to follow that resume.
        getInstrumentation().callActivityOnPause(fav);
        click(fav.findViewById(R.id.tv_login));
        Activity login = next(fav);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("pass111");
        click(login.findViewById(R.id.btn_login));
        // Waiting for the login screen to finish makes sure the sign-in has completed before the
        // favourites screen resumes.
        waitFor(() -> login.isFinishing());
        getInstrumentation().callActivityOnResume(fav);
        settle();

        assertTrue(requests().contains("GET 2/favorite/list"));
        assertTrue(texts(fav).contains(goodsTitle("g5")));
        // g2 must be gone, so after sign-in the list comes only from the server and is not merged
        // with the device favourites.
        assertFalse(texts(fav).contains(goodsTitle("g2")));
        assertEquals(View.GONE, fav.findViewById(R.id.ll_login_tip).getVisibility());
        fav.onBackPressed();
        assertTrue(fav.isFinishing());
    }

    /**
     * Expected titles are read from the same store the server answers from, so no test hard-codes
     * them.
     */
    private String goodsTitle(String itemId) {
        return server.store.find("goods", "itemId", itemId).get("title").getAsString();
    }

    @Test
    public void aGoodsUnfavouritedOnItsPageLeavesTheFavourites() {
        userList("u1", "favGoods").add("g1");
        userList("u1", "favGoods").add("g3");
        signIn("13800000001", "pass111");
        Activity fav = open("xsj://fav");
        assertTrue(texts(fav).contains(goodsTitle("g1")));
        assertTrue(texts(fav).contains(goodsTitle("g3")));

        // The favourites screen stays open underneath, so the checks below show that the open list
        // updates itself without being reopened.
        Activity detail = open("xsj://detail_index?itemId=g1");
        detail.findViewById(R.id.ll_fav).performClick();
        // Ten steps of 100 ms advance about one second of main-looper time, letting delayed work
        // after the tap run before settle.
        for (int i = 0; i < 10; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        settle();

        assertTrue(requests().contains("POST 1/favorite/cancel {itemId=g1}"));
        assertFalse(texts(fav).contains(goodsTitle("g1")));
        assertTrue(texts(fav).contains(goodsTitle("g3")));
    }

    @Test
    public void backOnTheFavouritesLeavesTheScreen() {
        Activity fav = open("xsj://fav");
        fav.onBackPressed();
        assertTrue(fav.isFinishing());
    }

    @Test
    public void favouriteStylesSignedOutAreTheDeviceOnes() {
        StyleFavDao.getInstance().insertFavItem("s2");
        Activity fav = open("xsj://fav");
        // The styles tab loads when it is shown, so the test waits for its request instead of
        // asserting right after the click.
        clickText(fav, "搭配");
        waitFor(() -> requests().contains("POST 1/favorite/styleLocal {styleIds=[s2]}"));
        settle();

        assertTrue(requests().toString(), requests().contains("POST 1/favorite/styleLocal {styleIds=[s2]}"));
        String title = server.store.find("styles", "styleId", "s2").get("title").getAsString();
        assertTrue(texts(fav).toString(), texts(fav).contains(title));
    }

    @Test
    public void favouriteStylesSignedInComeFromTheServer() {
        userList("u1", "favStyles").add("s3");
        signIn("13800000001", "pass111");
        Activity fav = open("xsj://fav");
        clickText(fav, "搭配");
        waitFor(() -> requests().contains("GET 1/favorite/styleList"));
        settle();

        assertTrue(requests().toString(), requests().contains("GET 1/favorite/styleList"));
        String title = server.store.find("styles", "styleId", "s3").get("title").getAsString();
        assertTrue(texts(fav).toString(), texts(fav).contains(title));
    }

    @Test
    public void myFollowsPageAndAnUnfollowLeavesTheList() {
        for (String m : new String[]{"m1", "m3", "m4"}) {
            userList("u1", "follows").add(m);
        }
        signIn("13800000001", "pass111");
        Activity a = open("xsj://my_follow");

        assertTrue(requests().contains("GET 2/media/myFollow"));
        // The second page is asked for with wp=2, the paging value carried in the query.
        assertTrue(requests().contains("GET 2/media/myFollow?wp=2"));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts(a).contains("育儿小百科"));

        // The test expects row 0 to hold m4, the last of the three seeded follows, since the
        // unfollow request below names m4.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        click(withText(first, a.getString(R.string.follow_already)));
        confirmDialog();

        assertTrue(requests().toString(), requests().contains("GET 2/media/unFollow?mediaId=m4"));
        // The follow is removed both from the server-side list and from the open adapter, whose
        // count drops from 4 to 3.
        assertFalse(userList("u1", "follows").contains(new JsonPrimitive("m4")));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void myFansCanBeFollowedBackAndUnfollowed() {
        userList("u1", "follows").add("m1");
        signIn("13800000002", "pass222");
        Activity a = open("xsj://fans");

        assertTrue(requests().contains("GET 3/media/myFollower"));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        View row = null;
        // Only rows already attached to the RecyclerView are scanned, so the wanted row must be
        // laid out on the first screen. If several rows match, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), "童装搭配师") != null) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(texts(a).toString(), row);
        TextView follow = (TextView) row.findViewById(R.id.tv_follow);
        // The button starts unfollowed. Each tap then toggles it: following happens at once, while
        // unfollowing waits for the confirm dialog.
        assertEquals(a.getString(R.string.follow), follow.getText().toString());

        click(follow);
        assertTrue(requests().contains("GET 2/media/follow?mediaId=m2"));
        assertTrue(userList("u2", "follows").contains(new JsonPrimitive("m2")));
        assertEquals(a.getString(R.string.follow_already), follow.getText().toString());

        click(follow);
        confirmDialog();
        assertTrue(requests().contains("GET 2/media/unFollow?mediaId=m2"));
        assertFalse(userList("u2", "follows").contains(new JsonPrimitive("m2")));
        assertEquals(a.getString(R.string.follow), follow.getText().toString());

        // A follow on the author's feed page shows on the open fans page.
        int position = list.getChildAdapterPosition(row);
        // The feed page opens on top while the fans list stays alive. Its adapter position was
        // taken first so the row can be found again afterwards.
        Activity feed = open("xsj://feed_detail?feedId=f2");
        click(feed.findViewById(R.id.tv_follow));
        feed.finish();
        settle();
        // The holder is fetched again by position because the old row view may have been rebound.
        // Its label must read followed without the fans page being reopened.
        follow = (TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_follow);
        assertEquals(a.getString(R.string.follow_already), follow.getText().toString());
    }

    @Test
    public void myArticlesPageThePublishedOnesAndAnEmptyDraftsTabShowsItsTip() {
        signIn("13800000001", "pass111");
        Activity a = open("xsj://articles");

        assertTrue(requests().contains("GET 3/writer/index?type=publish"));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        // The first page holds 7 items. Scrolling to the last one, position 6, asks for the next
        // page with wp publish|6 (the bar is URL-encoded as %7C), and the adapter grows to 12.
        assertEquals(7, list.getAdapter().getItemCount());
        list.scrollToPosition(6);
        waitFor(() -> requests().contains("GET 3/writer/index?wp=publish%7C6"));
        settle();
        assertTrue(requests().toString(), requests().contains("GET 3/writer/index?wp=publish%7C6"));
        assertEquals(12, list.getAdapter().getItemCount());

        clickText(a, a.getString(R.string.article_drafts));
        assertTrue(requests().contains("GET 3/writer/index?type=draft"));
        // The drafts tab asks for type=draft, and an empty answer shows the no-drafts tip instead
        // of rows.
        assertTrue(texts(a).toString(), texts(a).contains(a.getString(R.string.article_none_draft_tip)));
    }

    @Test
    public void historyShowsGoodsSeenAndFeedsReadAndDeletesSelectedOnes() {
        open("xsj://detail_index?itemId=g1");
        // A short pause between the two goods views gives them different times. The request then
        // lists g7 before g1, newest first, and the screen shows them in that order.
        com.lorridor.server.Host.sleep(5);
        open("xsj://detail_index?itemId=g7");
        open("xsj://feed_detail?feedId=f2");
        Activity h = open("xsj://history");

        assertTrue(requests().toString(), requests().contains("POST 2/history/item {itemIds=[g7, g1]}"));
        List<String> shown = texts(h);
        assertTrue(shown.toString(), shown.indexOf(goodsTitle("g7")) < shown.indexOf(goodsTitle("g1")));
        // The day header is built as month 月 day 日. Calendar.MONTH counts from 0, hence the plus
        // one, so 5 March gives 3月5日.
        java.util.Calendar today = java.util.Calendar.getInstance();
        String day = (today.get(java.util.Calendar.MONTH) + 1) + "月" + today.get(java.util.Calendar.DAY_OF_MONTH) + "日";
        assertTrue(shown.contains(day));

        // Edit mode makes the cards selectable; the tap below selects one for delete.
        click(h.findViewById(R.id.tv_edit));
        View card = withText(h.findViewById(R.id.rv_goods), goodsTitle("g1"));
        // Climbs from the title to the direct child of the RecyclerView, which is the card that
        // takes the selection tap.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        click(card);
        click(h.findViewById(R.id.tv_delete));
        assertFalse(texts(h).contains(goodsTitle("g1")));
        assertTrue(texts(h).contains(goodsTitle("g7")));
        // The device history DAO holds one item after the delete, so the delete reaches local
        // storage and not only the shown list.
        assertEquals(1, HistoryItemDao.getInstance().getItems(20, 0).size());

        // The feeds tab sends the read feed ids in its own request.
        click(h.findViewById(R.id.tv_tab_feeds));
        assertTrue(requests().contains("POST 2/history/feed {feedIds=[f2]}"));
        String feedTitle = server.store.find("feeds", "id", "f2").get("title").getAsString();
        assertTrue(texts(h).toString(), texts(h).contains(feedTitle));
    }

    @Test
    public void anEmptyHistoryShowsItsTipWithoutAsking() {
        Activity h = open("xsj://history");
        assertEquals(View.VISIBLE, h.findViewById(R.id.tv_empty).getVisibility());
        // An empty device history shows the tip and sends no history request of any kind.
        assertEquals(0, count(requests(), "POST 2/history"));
    }
}
