/*
 * Opens the first- and second-level category walls through deep links, then checks their requests,
 * paging, sort tabs, retry after a failed load, and the favourite stars on goods cards, including
 * that a star tapped on one wall shows on the other. The helpers walk view trees: cardTitles
 * collects the visible title texts depth-first, card finds a goods card by how its title ends,
 * shownPage returns the view of the pager's current fragment, and tapStar clicks the star and
 * drives each animation on the icon to its end. Cards are looked up again after each tap instead
 * of reusing the earlier reference. Signed out, a star goes only to FavCache; signed in, it goes
 * to the server.
 */
package com.lorridor;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.lorridor.activity.CategoryLevel1Activity;
import com.lorridor.activity.CategoryLevelTwoActivity;
import com.lorridor.cache.FavCache;
import com.lorridor.ui.widget.MyGridView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The category goods walls (first and second level) and favouriting a goods card on a wall.
 */
public class GoodsWallTest extends ClockedTestBase {

    /**
     * Deep link to the second-level wall for category 11. The title stays percent-encoded, in the
     * same form the leveltwo request is expected to carry.
     */
    private static final String DRESSES = "xsj://category_level_two?cId=11&title=%E8%BF%9E%E8%A1%A3%E8%A3%99";

    /**
     * The goods titles of the walls' cards under the view, in layout order.
     */
    private static List<String> cardTitles(View root) {
        List<String> out = new ArrayList<>();
        collect(root, R.id.tv_goods_title, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        // An invisible view is skipped together with everything under it, so hidden cards and
        // pages add no titles.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Pre-order depth-first traversal, parent before children and children by index, is what
        // puts the titles in layout order.
        if (v.getId() == id) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /**
     * The card whose title starts with the text (the title has its prefix in front).
     */
    private static View card(View root, String title) {
        // The id check comes first, so the title is looked up only on card roots. A match needs
        // the title to end with the given text. Unlike collect, this does not check visibility.
        if (root.getId() == R.id.ll_goods_info
                && ((TextView) root.findViewById(R.id.tv_goods_title)).getText().toString().endsWith(title)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = card(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shownPage(CategoryLevelTwoActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.category_level_2_view_pager);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments, so this finds the fragment of the current tab.
        return activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.category_level_2_view_pager + ":" + pager.getCurrentItem()).getView();
    }

    /**
     * Taps the star and lets its flip play out: the display's frames (which the host does not
     * draw) are stood in for by stepping each animation on the icon to its end.
     */
    private void tapStar(View card) {
        card.findViewById(R.id.ll_fav).performClick();
        View icon = card.findViewById(R.id.fl_fav_icon_layout);
        // Up to four rounds. Each round drives whatever animation is on the icon at that moment to
        // its end and then calls settle(), so an animation started when an earlier one ends is
        // handled in a later round.
        for (int i = 0; i < 4; i++) {
            android.view.animation.Animation a = icon.getAnimation();
            if (a != null && !a.hasEnded()) {
                if (!a.isInitialized()) {
                    // getTransformation needs an initialized animation, so it is given the icon's
                    // size and the card's size as the parent.
                    a.initialize(icon.getWidth(), icon.getHeight(), card.getWidth(), card.getHeight());
                }
                long now = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
                // The first call, at the current time, starts the animation. The second call is 10
                // s later, past any duration, so it reaches the end and fires the animation's end
                // listener.
                a.getTransformation(now, new android.view.animation.Transformation());
                a.getTransformation(now + 10000, new android.view.animation.Transformation());
            }
            settle();
        }
    }

    private static String favNum(View card) {
        return ((TextView) card.findViewById(R.id.tv_fav_num)).getText().toString();
    }

    private static int star(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.iv_goods_like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstLevelShowsSubCategoriesAndPagesOnThroughItsGoods() {
        CategoryLevel1Activity activity = open("xsj://category_level1?cId=1&title=%E7%AB%A5%E8%A3%85");
        // The full request list serves as the failure message.
        assertTrue(requests().toString(), requests().contains("GET 2/category/levelone?title=%E7%AB%A5%E8%A3%85&cId=1"));
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("童装", "连衣裙", "外套", "童鞋")));
        assertTrue(cardTitles(activity.getWindow().getDecorView()).contains("纯棉碎花连衣裙"));

        android.widget.ListView wall = (android.widget.ListView) activity.findViewById(R.id.staggered_grid_view);
        // Selecting the last row scrolls to the end of the wall, which is expected to request the
        // next page with wp=6. The second selection, after settle(), reaches the rows that page
        // added.
        wall.setSelection(wall.getCount() - 1);
        settle();
        assertTrue(requests().contains("GET 2/category/levelone?cId=1&title=%E7%AB%A5%E8%A3%85&wp=6"));
        wall.setSelection(wall.getCount() - 1);
        settle();
        assertTrue(cardTitles(wall).contains("魔术贴小白鞋"));

        MyGridView subs = (MyGridView) activity.findViewById(R.id.gv_category);
        // Clicking the third sub-category (position 2) opens the second level with cId=13 and an
        // unencoded title.
        subs.performItemClick(subs.getChildAt(2), 2, 2);
        assertEquals("xsj://category_level_two?cId=13&title=童鞋",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void secondLevelSortTabsAndTheCurrentTabFlipsItsOrder() {
        CategoryLevelTwoActivity activity = open(DRESSES);
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("人气", "新品", "价格")));
        assertEquals(java.util.Arrays.asList("公主蓬蓬连衣裙", "牛仔连衣裙", "纯棉碎花连衣裙", "条纹背心连衣裙"),
                cardTitles(shownPage(activity)));

        // The indicator's first child holds the tab views, and child 1 is the second tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.vp_indicator)).getChildAt(0);
        int before = requests().size();
        click(strip.getChildAt(1));
        // one request for the tab tapped (the tap and the page change do not both load it)
        assertEquals(1, requests().size() - before);
        assertTrue(requests().get(before).contains("sort_new=1"));
        assertEquals(java.util.Arrays.asList("条纹背心连衣裙", "纯棉碎花连衣裙", "公主蓬蓬连衣裙", "牛仔连衣裙"),
                cardTitles(shownPage(activity)));

        // Tapping the tab that is already current flips its order, sending sort_new=0 and giving a
        // different card order.
        click(strip.getChildAt(1));
        assertTrue(requests().get(requests().size() - 1).contains("sort_new=0"));
        assertEquals(java.util.Arrays.asList("牛仔连衣裙", "公主蓬蓬连衣裙", "纯棉碎花连衣裙", "条纹背心连衣裙"),
                cardTitles(shownPage(activity)));

        // a tab swiped to while another tab's wall is still loading is loaded after it
        ViewPager pager = (ViewPager) activity.findViewById(R.id.category_level_2_view_pager);
        // Moving to tab 2 and then straight back to tab 0 without settling means tab 0 is loaded
        // only after tab 2's load, so the last request carries sort_fav=.
        pager.setCurrentItem(2);
        pager.setCurrentItem(0);
        settle();
        assertTrue(requests().toString(), requests().get(requests().size() - 1).contains("sort_fav="));
    }

    @Test
    public void aPullAfterAFailedFirstLoadLoadsTheCategory() {
        // The server property is saved, then pointed at port 1 on localhost, so the first load
        // fails and no tabs appear.
        String base = System.getProperty("xsj.server");
        System.setProperty("xsj.server", "http://127.0.0.1:1");
        CategoryLevelTwoActivity activity = open(DRESSES);
        settle();
        assertFalse(texts(activity).contains("人气"));
        // The property is restored before autoRefresh, so the pull reaches the real test server
        // and the tabs appear.
        System.setProperty("xsj.server", base);
        ((in.srain.cube.views.ptr.PtrFrameLayout) activity.findViewById(R.id.ptr_frame_layout)).autoRefresh();
        settle();

        assertTrue(requests().toString(), requests().contains("GET 2/category/leveltwo?title=%E8%BF%9E%E8%A1%A3%E8%A3%99&cId=11"));
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("人气", "新品", "价格")));
    }

    @Test
    public void signedOutAStarIsKeptOnTheDeviceAndOtherWallsFollow() {
        CategoryLevel1Activity level1 = open("xsj://category_level1?cId=1&title=%E7%AB%A5%E8%A3%85");
        CategoryLevelTwoActivity level2 = open(DRESSES);
        View card = card(shownPage(level2), "公主蓬蓬连衣裙");
        // The g2 card starts at 30 with an empty star.
        assertEquals("30", favNum(card));
        assertEquals(R.drawable.ic_star_nor, star(card));

        // Signed out, the tap stores g2 in FavCache and raises the count to 31 on both walls
        // without any favorite request.
        tapStar(card);
        assertTrue(FavCache.isSingleItemFaved("g2"));
        card = card(shownPage(level2), "公主蓬蓬连衣裙");
        assertEquals("31", favNum(card));
        assertEquals(R.drawable.ic_star, star(card));
        View other = card(level1.getWindow().getDecorView(), "公主蓬蓬连衣裙");
        assertEquals("31", favNum(other));
        assertEquals(R.drawable.ic_star, star(other));
        assertFalse(requests().toString().contains("favorite"));

        // The second tap removes g2 from FavCache, and both walls go back to 30.
        tapStar(card);
        assertFalse(FavCache.isSingleItemFaved("g2"));
        assertEquals("30", favNum(card(shownPage(level2), "公主蓬蓬连衣裙")));
        assertEquals("30", favNum(card(level1.getWindow().getDecorView(), "公主蓬蓬连衣裙")));
    }

    @Test
    public void signedInAStarGoesToTheServerAndOtherWallsFollow() {
        signIn("13800000001", "pass111");
        CategoryLevel1Activity level1 = open("xsj://category_level1?cId=1&title=%E7%AB%A5%E8%A3%85");
        CategoryLevelTwoActivity level2 = open(DRESSES);

        // Signed in, the g4 card's star sends an add request and puts g4 in user u1's favGoods on
        // the server.
        tapStar(card(shownPage(level2), "牛仔连衣裙"));
        assertTrue(requests().contains("POST 1/favorite/add {itemId=g4}"));
        assertTrue(server.store.find("users", "userId", "u1").getAsJsonArray("favGoods").contains(new JsonPrimitive("g4")));
        View card = card(shownPage(level2), "牛仔连衣裙");
        assertEquals("19", favNum(card));
        assertEquals(R.drawable.ic_star, star(card));
        View other = card(level1.getWindow().getDecorView(), "牛仔连衣裙");
        // Checking for null first makes a missing card fail as an assertion instead of a
        // NullPointerException.
        assertNotNull(other);
        assertEquals("19", favNum(other));

        // The cancel request removes g4 on the server, brings the count from 19 to 18, and leaves
        // no local favourite for g4.
        tapStar(card);
        assertTrue(requests().contains("POST 1/favorite/cancel {itemId=g4}"));
        assertFalse(server.store.find("users", "userId", "u1").getAsJsonArray("favGoods").contains(new JsonPrimitive("g4")));
        assertEquals("18", favNum(card(shownPage(level2), "牛仔连衣裙")));
        assertFalse(FavCache.isSingleItemFaved("g4"));
    }
}
