/*
 * Opens the shop screen by link and checks its head texts, the goods page with paging, and the
 * records page with one label drawable per result code. It also covers a shop with no records and
 * an unknown shop. Both tabs live in a ViewPager, and page tells them apart by the simple class
 * name of each list's adapter, not by pager position.
 */
package com.lorridor;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorridor.activity.ShopIndexActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop page (xsj://shop_index?shopId=…&tab=…): its head, its goods tab with paging and its
 * inspection-records tab.
 */
public class ShopTest extends AppTestBase {

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private RecyclerView page(ShopIndexActivity a, int index) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        // Only pages the pager has already created are searched; a tab that was never created ends
        // in the AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i).findViewById(R.id.recycler_view);
            // Index 0 means the goods adapter and any other index means the records adapter, so
            // renaming either adapter class breaks this lookup.
            if (list.getAdapter().getClass().getSimpleName().equals(index == 0 ? "ShopGoodsAdapter" : "VerShopRecordAdapter")) {
                return list;
            }
        }
        throw new AssertionError("page " + index + " not shown");
    }

    @Test
    public void aShopShowsItsHeadAndPagesThroughItsGoods() {
        ShopIndexActivity a = open("xsj://shop_index?shopId=s1");

        assertTrue(requests().contains("GET 2/shop/info?shopId=s1"));
        assertEquals("小星星童装店", text(a.getWindow().getDecorView(), R.id.tv_shop_name));
        assertEquals("专注三到八岁童装，每周上新", text(a.getWindow().getDecorView(), R.id.tv_intro));
        assertEquals("1260人收藏", text(a.getWindow().getDecorView(), R.id.tv_fav_num));
        assertTrue(texts(a).contains("验店记录(4星)"));
        RecyclerView goods = page(a, 0);
        // The first page has five goods plus one more row. Scrolling to position 5 asks for wp=5,
        // and the count reaches 9: eight goods and the same extra row.
        assertEquals(5 + 1, goods.getAdapter().getItemCount());

        goods.scrollToPosition(5);
        waitFor(() -> goods.getAdapter().getItemCount() == 9);
        assertTrue(requests().toString(), requests().contains("GET 2/shop/choice?shopId=s1&wp=5"));
        assertEquals(8 + 1, goods.getAdapter().getItemCount());
    }

    @Test
    public void theRecordsTabShowsEachResultByItsCode() {
        ShopIndexActivity a = open("xsj://shop_index?shopId=s1&tab=1");

        assertTrue(requests().contains("GET 2/shop/examine?tab=1&shopId=s1"));
        RecyclerView records = page(a, 1);
        assertEquals(3 + 1, records.getAdapter().getItemCount());
        assertEquals("实地验店：面料与做工", text(records.getLayoutManager().findViewByPosition(0), R.id.tv_title));
        // Expected labels are listed in row order, one drawable per result shown.
        int[] labels = {R.drawable.label_over_expected, R.drawable.label_attach_expected, R.drawable.label_below_expected};
        for (int i = 0; i < 3; i++) {
            records.scrollToPosition(i);
            // Each row is scrolled into view and laid out before findViewByPosition, which returns
            // null for rows not on screen.
            settle();
            View row = records.getLayoutManager().findViewByPosition(i);
            ImageView label = (ImageView) row.findViewById(R.id.iv_label);
            // Compares the resource id the ImageView's drawable was created from, not the pixels.
            assertEquals(labels[i], shadowOf(label.getDrawable()).getCreatedFromResId());
        }

        ShopIndexActivity other = open("xsj://shop_index?shopId=s2&tab=1");
        View row = page(other, 1).getLayoutManager().findViewByPosition(0);
        // Shop s2's first record has no label shown, so its label view is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.iv_label).getVisibility());
    }

    @Test
    public void aShopWithoutRecordsShowsTheTipAndAnUnknownShopTheMessage() {
        ShopIndexActivity a = open("xsj://shop_index?shopId=s3&tab=1");
        assertTrue(texts(a).contains("这家店还没有验店记录"));
        assertTrue(texts(a).contains("验店记录"));

        open("xsj://shop_index?shopId=s9");
        // An unknown shop id ends in this toast and not in an empty page.
        assertEquals("内容不存在", ShadowToast.getTextOfLatestToast());
    }
}
