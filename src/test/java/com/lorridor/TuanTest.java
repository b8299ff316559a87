/*
 * Drives the group-buy list and deal screens by opening their app URIs against a test server, then
 * checks the rendered views and the request log from requests(). The store behind `server.store`
 * is edited mid-test so that a refresh or a favourite call meets a changed or refused answer. The
 * helpers `text`, `viewType` and `tapStar` read views and advance the main looper so each
 * assertion sees settled UI.
 */
package com.lorridor;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorridor.activity.TuanDetailActivity;
import com.lorridor.activity.TuanSingleListActivity;
import com.lorridor.adapter.TuanAdapter;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group-buy lists (xsj://tuan_single_list?topicId=…) and deals (xsj://tuan_detail?tuanId=…).
 */
public class TuanTest extends AppTestBase {

    /**
     * Casts straight to TextView, so an id whose view is not a TextView fails with a
     * ClassCastException rather than a failed assertion.
     */
    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the type from the adapter, not from a laid-out child, so it works for rows that are
     * off screen.
     */
    private int viewType(RecyclerView list, int position) {
        return list.getAdapter().getItemViewType(position);
    }

    @Test
    public void aListShowsBannersAndDealsWithCountdownsPagesOnAndOpensADeal() {
        TuanSingleListActivity a = open("xsj://tuan_single_list?topicId=tp1&title=夏日特卖");

        // The title goes out percent-encoded as UTF-8 beside topicId; later checks compare against
        // this exact string.
        assertTrue(requests().contains("GET 2/tuan/topic?topicId=tp1&title=%E5%A4%8F%E6%97%A5%E7%89%B9%E5%8D%96"));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        // The first page lays out as banner at 1, four deals at 2–5 and the footer at 6; position
        // 0 is not checked.
        assertEquals(TuanAdapter.VIEW_TYPE_BANNER, viewType(list, 1));
        for (int p = 2; p < 6; p++) {
            assertEquals(TuanAdapter.VIEW_TYPE_ITEM, viewType(list, p));
        }
        assertEquals(TuanAdapter.VIEW_TYPE_FOOT, viewType(list, 6));
        View first = list.getLayoutManager().findViewByPosition(2);
        assertEquals("纯棉碎花连衣裙 两件装", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tv_time)).getText().toString().startsWith("距结束 "));

        list.scrollToPosition(6);
        // Scrolling to the footer should fetch the next page; waiting on the item count avoids
        // asserting before the answer arrives.
        waitFor(() -> list.getAdapter().getItemCount() > 7);
        // The follow-up request carries only the wp value, without topicId or title.
        assertTrue(requests().toString(), requests().contains("GET 2/tuan/topic?wp=tp1%3A4"));
        // Once the second page is in, position 6 becomes a pre-line row and deals continue from 7.
        assertEquals(TuanAdapter.VIEW_TYPE_PRE_LINE, viewType(list, 6));
        assertEquals(TuanAdapter.VIEW_TYPE_ITEM, viewType(list, 8));
        list.scrollToPosition(7);
        settle();
        View soon = list.getLayoutManager().findViewByPosition(7);
        // The deal at 7 has not started, so its countdown uses the start prefix instead of the end
        // prefix of the first deal.
        assertTrue(((TextView) soon.findViewById(R.id.tv_time)).getText().toString().startsWith("距开始 "));

        // findViewByPosition returns null for rows that are not laid out, so the list is scrolled
        // back first.
        list.scrollToPosition(2);
        settle();
        click(list.getLayoutManager().findViewByPosition(2));
        TuanDetailActivity deal = next(a);
        assertEquals("101", deal.getUri().getQueryParameter("tuanId"));

        // a pull shows the new answer: the renamed deal, no banner, the first page only
        com.google.gson.JsonObject topic = server.store.find("tuanTopics", "topicId", "tp1");
        // The store is changed only after the first load, so the new title and missing banner can
        // only come from the refresh.
        topic.add("banners", new com.google.gson.JsonArray());
        server.store.find("tuans", "tuanId", "101").addProperty("title", "纯棉碎花连衣裙 三件装");
        ((in.srain.cube.views.ptr.PtrFrameLayout) a.findViewById(R.id.ptr_frame_layout)).autoRefresh();
        settle();
        // Exactly two identical first-page requests prove the refresh refetched page one rather
        // than reusing the wp page.
        assertEquals(2, java.util.Collections.frequency(requests(),
                "GET 2/tuan/topic?topicId=tp1&title=%E5%A4%8F%E6%97%A5%E7%89%B9%E5%8D%96"));
        // Still 7 items: the pre-line replaces the banner at 1 and the second page is dropped.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(TuanAdapter.VIEW_TYPE_PRE_LINE, viewType(list, 1));
        list.scrollToPosition(2);
        settle();
        View renamed = list.getLayoutManager().findViewByPosition(2);
        assertEquals("纯棉碎花连衣裙 三件装", ((TextView) renamed.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aDealOnSaleBuysThroughItsLink() {
        TuanDetailActivity a = open("xsj://tuan_detail?tuanId=101");

        assertEquals("纯棉碎花连衣裙 两件装", text(a, R.id.tv_tuan_title));
        assertEquals("¥69.00", text(a, R.id.tv_goods_price));
        Button buy = (Button) a.findViewById(R.id.btn_buy);
        assertEquals("立即购买", buy.getText().toString());
        assertTrue(text(a, R.id.timing_view).contains("结束"));
        click(buy);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The started activity's data URI holds the deal's buy page, prefixed with the test
        // server's base, under "url".
        assertEquals(server.getBase() + "/web/buy/g1", intent.getData().getQueryParameter("url"));
    }

    @Test
    public void theBuyButtonFollowsEachStatus() {
        TuanDetailActivity soon = open("xsj://tuan_detail?tuanId=105");
        Button buy = (Button) soon.findViewById(R.id.btn_buy);
        assertEquals("即将开抢", buy.getText().toString());
        assertFalse(buy.isClickable());
        assertTrue(text(soon, R.id.timing_view).contains("开始"));

        TuanDetailActivity soldOut = open("xsj://tuan_detail?tuanId=102");
        assertFalse(soldOut.findViewById(R.id.btn_buy).isClickable());
        assertEquals("已售罄", text(soldOut, R.id.tuan_detail_banner_mark));
        // No detail images: the head (title, price) is still shown.
        ListView list = (ListView) soldOut.findViewById(R.id.list_view);
        // A count of 1 is the head row alone, because this deal has no detail images.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(soldOut).contains("公主蓬蓬连衣裙"));

        TuanDetailActivity ended = open("xsj://tuan_detail?tuanId=103");
        assertFalse(ended.findViewById(R.id.btn_buy).isClickable());
        assertEquals("已下架", text(ended, R.id.tuan_detail_banner_mark));
    }

    @Test
    public void favouritingADealKeepsItsGoodsAndARefusalLeavesItUnfavourited() {
        signIn("13800000001", "pass111");
        TuanDetailActivity a = open("xsj://tuan_detail?tuanId=101");
        assertEquals("12", text(a, R.id.tv_tuan_like_num));

        tapStar(a);
        assertTrue(requests().contains("POST 1/favorite/add {itemId=g1}"));
        // The like count goes from 12 to 13 once the add succeeds.
        assertEquals("13", text(a, R.id.tv_tuan_like_num));
        assertTrue(server.store.find("users", "userId", "u1").getAsJsonArray("favGoods").toString().contains("g1"));

        TuanDetailActivity other = open("xsj://tuan_detail?tuanId=104");
        // Removing goods g7 makes the server refuse the favourite for deal 104.
        server.store.list("goods").remove(server.store.find("goods", "itemId", "g7"));
        tapStar(other);
        tapStar(other);
        // Both taps asked to add: the refused first one did not leave the deal marked as favourite.
        int adds = 0;
        for (String r : requests()) {
            adds += r.equals("POST 1/favorite/add {itemId=g7}") ? 1 : 0;
        }
        // Two add requests mean the star fell back after the refusal; had it stayed marked, the
        // second tap would have asked to remove.
        assertEquals(2, adds);
        assertEquals(R.drawable.ic_star_nor,
                shadowOf(((ImageView) other.findViewById(R.id.iv_detail_fav)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Clicks the favourite row, then moves the main looper ten times by 100 ms (one second of
     * virtual time) so delayed posts run before settle().
     */
    private void tapStar(android.app.Activity a) {
        a.findViewById(R.id.ll_fav).performClick();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle();
    }
}
