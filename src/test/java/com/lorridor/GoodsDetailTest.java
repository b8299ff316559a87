/*
 * Drives the goods detail activity and the goods web view through deep-link URIs, then checks the
 * requests sent, the views filled, the visit kept in the database, the favourite broadcasts and
 * the device favourite cache. The helpers read a TextView's text, read the resource id the
 * favourite star's drawable was created from, and gather the recorded broadcasts whose action
 * starts with "favorite_". tapStar clicks the favourite area and steps the main looper before
 * calling settle(). Tests that tap twice rely on the first tap's outcome, because the second tap
 * undoes it: 12 goes to 13, then back to 12.
 */
package com.lorridor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lorridor.activity.DetailIndexActivity;
import com.lorridor.activity.ShopIndexActivity;
import com.lorridor.bean.WallItem;
import com.lorridor.cache.FavCache;
import com.lorridor.database.DatabaseHelper;
import com.lorridor.database.dao.HistoryItemDao;
import com.lorridor.ui.widget.MyGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The goods detail page (xsj://detail_index?itemId=…): what it shows, buying, the shop row and
 * favourites signed in and out.
 */
public class GoodsDetailTest extends AppTestBase {

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int star(Activity a) {
        // Comparing the drawable's source resource id is how the tests tell the filled star
        // (ic_star) from the empty one (ic_star_nor).
        return shadowOf(((ImageView) a.findViewById(R.id.iv_detail_fav)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the favourite star and lets its flip (two 300 ms half-turns) and the request finish. */
    private void tapStar(Activity a) {
        a.findViewById(R.id.ll_fav).performClick();
        // Ten 100 ms steps advance the main looper one second in all, more than the two 300 ms
        // half-turns, so every delayed step of the flip runs before settle().
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle();
    }

    private List<Intent> favBroadcasts() {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // An intent sent without an action has a null action, so the null check comes before
            // startsWith. The list keeps the recorded order, so its last element is the newest
            // favourite broadcast.
            if (i.getAction() != null && i.getAction().startsWith("favorite_")) {
                out.add(i);
            }
        }
        return out;
    }

    @Test
    public void openingAGoodsShowsItsDetailAndKeepsTheVisit() {
        DetailIndexActivity a = open("xsj://detail_index?itemId=g1");

        // The itemId from the opening URI is passed unchanged into the detail request.
        assertTrue(requests().contains("GET 1/item/detail?itemId=g1"));
        assertEquals("纯棉碎花连衣裙", text(a, R.id.tv_goods_title));
        assertEquals("¥89.00", text(a, R.id.tv_goods_price));
        assertEquals("¥129.00", text(a, R.id.tv_goods_origin_price));
        assertEquals("326", text(a, R.id.tv_sales));
        assertEquals("12", text(a, R.id.tv_fav_num));
        assertEquals("小星星童装店", text(a, R.id.tv_shop_name));
        assertEquals("4.9", text(a, R.id.tv_dc));
        assertEquals(R.drawable.arrows_up, shadowOf(((ImageView) a.findViewById(R.id.iv_dm)).getDrawable()).getCreatedFromResId());
        assertEquals("材质纯棉      尺码90-130", text(a, R.id.tv_item_attributes));
        assertEquals("辣妈点评(31)", text(a, R.id.tv_mom_evaluation_tip));
        MyGridView grid = (MyGridView) a.findViewById(R.id.gv_similar_goods);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("g2", ((WallItem) grid.getAdapter().getItem(0)).getId());
        ListView list = (ListView) a.findViewById(R.id.list_view);
        assertEquals(1 + 3, list.getAdapter().getCount());

        // The history table is opened through its creation SQL and only the item id column is
        // read. moveToFirst must succeed and the first row must be g1, which shows the visit was
        // stored.
        Cursor c = DatabaseHelper.getInstance().open(HistoryItemDao.SQL_CREATE_TABLE).query(HistoryItemDao.TABLE_NAME,
                new String[]{HistoryItemDao.ITEM_ID}, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("g1", c.getString(0));
        // The cursor is closed here so it does not stay open after the test.
        c.close();
    }

    @Test
    public void buyOpensTheItemsLinkAndTheShopRowOpensTheShop() {
        DetailIndexActivity a = open("xsj://detail_index?itemId=g1");

        click(a.findViewById(R.id.btn_buy));
        Intent buy = shadowOf(a).getNextStartedActivity();
        // The buy tap starts an activity whose URI carries the buy page address in its url query
        // parameter, built from the test server's base address.
        assertEquals(server.getBase() + "/web/buy/g1", buy.getData().getQueryParameter("url"));

        click(a.findViewById(R.id.iv_detail_shop_info));
        // next(a) returns the shop activity that the tap started. Its shopId and its own shop name
        // view show that it loaded the goods' shop.
        ShopIndexActivity shop = next(a);
        assertEquals("s1", shop.getUri().getQueryParameter("shopId"));
        assertEquals("小星星童装店", text(shop, R.id.tv_shop_name));
    }

    @Test
    public void signedInFavouriteFollowsTheStandInsCountOnce() {
        signIn("13800000001", "pass111");
        DetailIndexActivity a = open("xsj://detail_index?itemId=g1");

        // Signed in, the tap sends an add request and raises the count from 12 to 13.
        tapStar(a);
        assertTrue(requests().contains("POST 1/favorite/add {itemId=g1}"));
        assertEquals("13", text(a, R.id.tv_fav_num));
        assertEquals(R.drawable.ic_star, star(a));
        List<Intent> sent = favBroadcasts();
        // Only the newest matching broadcast is checked, so broadcasts recorded earlier do not
        // affect the result.
        assertEquals("favorite_add_action", sent.get(sent.size() - 1).getAction());
        assertEquals("g1", sent.get(sent.size() - 1).getStringExtra("item_id"));

        // The second tap cancels the favourite on the server, and the count drops back from 13 to
        // 12.
        tapStar(a);
        assertTrue(requests().contains("POST 1/favorite/cancel {itemId=g1}"));
        assertEquals("12", text(a, R.id.tv_fav_num));
        assertEquals(R.drawable.ic_star_nor, star(a));
    }

    @Test
    public void signedOutFavouriteIsKeptOnTheDevice() {
        DetailIndexActivity a = open("xsj://detail_index?itemId=g1");

        tapStar(a);
        assertTrue(FavCache.isSingleItemFaved("g1"));
        assertEquals("13", text(a, R.id.tv_fav_num));
        assertEquals(R.drawable.ic_star, star(a));
        // Signed out, no request may mention favorite. Each failing string is used as the
        // assertion message.
        for (String r : requests()) {
            assertFalse(r, r.contains("favorite"));
        }

        // reopened, the device's star still counts, and taking it back off counts down from there
        DetailIndexActivity again = open("xsj://detail_index?itemId=g1");
        // The page again shows 13, one above the 12 of a fresh load, because the favourite stored
        // on the device is still counted.
        assertEquals("13", text(again, R.id.tv_fav_num));
        tapStar(again);
        assertFalse(FavCache.isSingleItemFaved("g1"));
        assertEquals("12", text(again, R.id.tv_fav_num));
    }

    @Test
    public void onlyTheSameItemsBroadcastChangesThePage() {
        DetailIndexActivity a = open("xsj://detail_index?itemId=g1");

        // A broadcast for another item (g2) must leave the g1 page untouched: the count stays 12
        // and the star stays empty.
        a.sendBroadcast(new Intent("favorite_add_action").putExtra("item_id", "g2"));
        settle();
        assertEquals("12", text(a, R.id.tv_fav_num));
        assertEquals(R.drawable.ic_star_nor, star(a));

        // FavCache records g1 before the matching broadcast, after which the page shows 13 and a
        // filled star.
        FavCache.addFavSingleItem("g1", "11");
        a.sendBroadcast(new Intent("favorite_add_action").putExtra("item_id", "g1"));
        settle();
        assertEquals("13", text(a, R.id.tv_fav_num));
        assertEquals(R.drawable.ic_star, star(a));
    }

    @Test
    public void aRefusedFavouriteLeavesTheStarOffAndTellsNoOne() {
        signIn("13800000001", "pass111");
        DetailIndexActivity a = open("xsj://detail_index?itemId=g1");
        // Removing g1 from the server's goods list after the page has loaded makes the later add
        // request fail with the same toast that the unknown-goods test expects.
        server.store.list("goods").remove(server.store.find("goods", "itemId", "g1"));
        // The broadcast count is taken before the tap, so the last assertion proves the refused
        // tap sent no broadcast.
        int before = favBroadcasts().size();

        tapStar(a);
        assertEquals("内容不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_nor, star(a));
        assertEquals("12", text(a, R.id.tv_fav_num));
        assertEquals(before, favBroadcasts().size());
    }

    @Test
    public void theGoodsWebPageFillsItsBarFavouritesAndOpensTheComments() {
        signIn("13800000001", "pass111");
        String page = server.getBase() + "/web/item/g1";
        // Uri.encode keeps the page address, with its colon and slashes, inside the single url
        // query parameter.
        Activity a = open("xsj://single_goods_web_view?itemId=g1&url=" + android.net.Uri.encode(page));

        assertTrue(requests().contains("GET 2/item/extraInfo?url=" + android.net.Uri.encode(page) + "&itemId=g1"));
        // startsWith allows the loaded address to carry anything after the page address.
        assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl().startsWith(page));
        assertEquals("12", text(a, R.id.tv_fav_show));
        assertEquals("评论", text(a, R.id.tv_comment));

        tapStar(a);
        assertTrue(requests().contains("POST 1/favorite/add {itemId=g1}"));
        assertEquals("13", text(a, R.id.tv_fav_show));
        // The server's record for user u1 must now list g1 among its favourite goods.
        assertTrue(server.store.find("users", "userId", "u1").getAsJsonArray("favGoods").toString().contains("g1"));

        click(a.findViewById(R.id.ll_comment));
        // The comment link is built from the itemId with type=item.
        assertEquals("xsj://comment?objId=g1&type=item", shadowOf(a).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theGoodsWebPageBridgeAnswersOwnPagesOnly() {
        String page = "https://m.app.example/item/detail/g1";
        Activity a = open("xsj://single_goods_web_view?itemId=g1&url=" + android.net.Uri.encode(page));
        BridgeWebView web = (BridgeWebView) a.findViewById(R.id.web_view);
        // A bridge message whose data field is itself a JSON string holding msg. The %s is filled
        // in by String.format.
        String toast = "{\"handlerName\":\"XSJToast\",\"data\":\"{\\\"msg\\\":\\\"%s\\\"}\"}";
        // Passing MESSAGE_PREFIX plus the encoded message to the client's shouldOverrideUrlLoading
        // delivers it to the bridge the way the page itself would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BridgeWebView.MESSAGE_PREFIX + android.net.Uri.encode(String.format(toast, "你好")));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        String other = "https://other.example/page";
        // After the view navigates to and starts loading a page on another host, a bridge message
        // must raise no toast, so the newest toast is still the first one.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
        shadowOf(web).getWebViewClient().onPageStarted(web, other, null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BridgeWebView.MESSAGE_PREFIX + android.net.Uri.encode(String.format(toast, "再见")));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownGoodsShowsTheStandInsMessage() {
        // For an id the server does not know, the page shows the server's toast and hides the
        // like/buy bar.
        DetailIndexActivity a = open("xsj://detail_index?itemId=nope");
        assertEquals("内容不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.ll_like_or_buy).getVisibility());
    }
}
