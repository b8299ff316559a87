package com.lorridor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorridor.activity.BrandListActivity;
import com.lorridor.activity.MainActivity;
import com.lorridor.server.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrandTest extends AppTestBase {

    /**
     * The link's own parameters go out in one request and the recommended tag is loaded in
     * another; both must reach the log before the texts are checked.
     */
    @Test
    public void brandTabShowsRecommendedBrandsTagsAndPagesATagsTopics() {
        Activity main = open("xsj://main?tab=2&tag=kids");
        assertTrue(main instanceof MainActivity);
        assertTrue(sent("GET 2/brand/index?tab=2&tag=kids"));
        assertTrue(sent("GET 2/brand/index?tag=rec"));
        assertTrue(shows(main, "推荐", "童装", "玩具", "满199减50", "全场8折",
                "更多品牌", "小星星夏季专场", "积木王国周年庆", " 爆款  小星星连衣裙"));

        // Position 0 of the brand pager is the recommended tag, whose list is paged below.
        RecyclerView list = page(main, 0);
        int rows = list.getAdapter().getItemCount();
        // Scrolling to the last row asks for the next page, which carries wp=5; rows is kept so
        // the wait below can tell when that page has been added.
        list.scrollToPosition(rows - 1);
        settle();
        assertTrue(sent("GET 2/brand/index?tag=rec&wp=5"));
        waitFor(() -> list.getAdapter().getItemCount() > rows);
        // A second scroll to the new end, after the last page, shows the end-of-list text instead
        // of sending another request.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        assertTrue(shows(main, "没有更多了"));
        assertTrue(texts(main).contains("暖暖家居儿童书架") || texts(main).contains("棉花糖纱布睡袋"));

        // Index 2 of the indicator strip is the third tag; tapping it moves the pager to item 2
        // and loads that tag's topics.
        click(tab(main, 2));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(sent("GET 2/brand/index?tag=toys"));
        assertTrue(shows(main, "积木王国大颗粒积木"));
    }

    /**
     * Grid child 0 is the first recommended brand and child 3 carries the more button; the more
     * button opens BrandListActivity, whose title views and pager must stay in step whichever one
     * the user moves.
     */
    @Test
    public void aRecommendedBrandOpensItsShopAndMoreOpensTheBrandGroups() {
        Activity main = open("xsj://main?tab=2");
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        click(grid.getChildAt(0).findViewById(R.id.ll_brand));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("xsj://brand_shop?brandId=b1", opened.getData().toString());

        click(grid.getChildAt(3).findViewById(R.id.ll_more_brand));
        Activity list = next(main);
        assertTrue(list instanceof BrandListActivity);
        assertTrue(sent("GET 2/brand/list"));
        assertTrue(shows(list, "热门品牌", "服饰鞋包", "玩具图书"));
        // A selected title is drawn in colorPrimary, so comparing text colours tells which title
        // is current; the first title is selected when the list opens.
        int selected = list.getResources().getColor(R.color.colorPrimary);
        assertEquals(selected, ((android.widget.TextView) list.findViewById(R.id.tv_brand_1)).getCurrentTextColor());

        click(list.findViewById(R.id.tv_brand_3));
        ViewPager pager = (ViewPager) list.findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(selected, ((android.widget.TextView) list.findViewById(R.id.tv_brand_3)).getCurrentTextColor());
        // Moving the pager directly, without animation, must also move the highlight, here to the
        // second title.
        pager.setCurrentItem(1, false);
        settle();
        assertEquals(selected, ((android.widget.TextView) list.findViewById(R.id.tv_brand_2)).getCurrentTextColor());
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the fragment of page 1, whose root view is the grid.
        RecyclerView grid2 = (RecyclerView) ((BrandListActivity) list).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getView();
        assertEquals(3, grid2.getAdapter().getItemCount());
        // Adapter position 2, the third brand of that group, opens shop b5.
        click(grid2.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_image));
        assertEquals("xsj://brand_shop?brandId=b5", shadowOf(list).getNextStartedActivity().getData().toString());
    }

    @Test
    public void pullingTheListDownReloadsTheShownTag() {
        Activity main = open("xsj://main?tab=2");
        // The count is taken after opening, so the initial load is excluded and exactly one more
        // request is expected.
        int before = count("GET 2/brand/index?tag=rec");
        View ptr = main.findViewById(R.id.ptr_frame_layout);
        // A hand-made drag: down at y=100, then moves to 110, 140, 200, 300, 450 and 600 at 20 ms
        // steps, and up at 600 after 200 ms; the 500 px pull is what must trigger the refresh.
        int[] ys = {100, 110, 140, 200, 300, 450, 600};
        long t = android.os.SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
        // runFor lets the pull header's animation play out on the moving clock before the refresh
        // request is counted.
        runFor(3000);
        settle();
        assertEquals(before + 1, count("GET 2/brand/index?tag=rec"));
    }

    @Test
    public void tappingTheBrandTabAgainScrollsToTheTopAndRefreshes() {
        Activity main = open("xsj://main?tab=2");
        RecyclerView list = page(main, 0);
        // Scrolling to position 6 takes the list off the top, which the next assertion confirms,
        // so the return to the top below can be seen.
        list.scrollToPosition(6);
        settle();
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        int before = count("GET 2/brand/index?tag=rec");
        // Tapping the already-selected brand tab both returns the list to position 0 and sends one
        // more request for the recommended tag.
        click(main.findViewById(R.id.tab_brand));
        runFor(3000);
        settle();
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(before + 1, count("GET 2/brand/index?tag=rec"));
    }

    /**
     * A topic shows its goods, prices, brand and promotion text; the sold-out mark of t4 is
     * visible, its list has three rows, and the buy and more buttons start the goods detail and
     * brand shop links.
     */
    @Test
    public void aBrandTopicShowsItsGoodsAndBuyAndMoreOpenTheirLinks() {
        Activity detail = open("xsj://brand_detail?topicId=t4");
        assertTrue(sent("GET 2/brand/topic?topicId=t4"));
        assertTrue(shows(detail, "棉花糖婴儿连体衣", "¥99", "¥199", "棉花糖",
                "有机棉婴儿服", "满199减50，限时三天", "商品详情"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_sold_out).getVisibility());
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());

        click(detail.findViewById(R.id.btn_buy));
        assertEquals("xsj://detail_index?itemId=g4", shadowOf(detail).getNextStartedActivity().getData().toString());
        click(detail.findViewById(R.id.btn_more));
        assertEquals("xsj://brand_shop?brandId=b3", shadowOf(detail).getNextStartedActivity().getData().toString());
    }

    /**
     * The shop list pages like the tag lists, with wp=5 on the second request; once the end is
     * reached, the second-to-last adapter position opens topic t15.
     */
    @Test
    public void aBrandShopGroupsItsTopicsAndPagesWithTheSameBrand() {
        Activity shop = open("xsj://brand_shop?brandId=b1");
        assertTrue(sent("GET 2/brand/brandshop?brandId=b1"));
        assertTrue(shows(shop, "小星星童装", "满199减50", "专注三到八岁童装", "3月15日",
                "小星星夏季专场"));
        RecyclerView list = (RecyclerView) shop.findViewById(R.id.recycler_view);
        int rows = list.getAdapter().getItemCount();
        list.scrollToPosition(rows - 1);
        settle();
        assertTrue(sent("GET 2/brand/brandshop?brandId=b1&wp=5"));
        waitFor(() -> list.getAdapter().getItemCount() > rows);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        assertTrue(shows(shop, "小星星袜子", "小星星帽子", "没有更多了"));
        click(list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 2).itemView);
        assertEquals("xsj://brand_detail?topicId=t15", shadowOf(shop).getNextStartedActivity().getData().toString());
    }

    @Test
    public void recommendedTopicsShowEvenWhenNoBrandIsRecommended() {
        // Every brand in the store loses its recommend flag, so the grid has nothing to show and
        // is GONE, while the topic rows still load.
        for (JsonElement e : server.store.list("brands")) {
            e.getAsJsonObject().addProperty("recommend", false);
        }
        Activity main = open("xsj://main?tab=2");
        assertEquals(View.GONE, main.findViewById(R.id.grid_view).getVisibility());
        assertTrue(shows(main, "积木王国周年庆", " 爆款  小星星连衣裙"));
    }

    /**
     * tag=none makes the tab request fail: the reload view appears and the toast shows the error
     * text; the retry then sends a plain GET 2/brand/index, without the tag or tab of the link.
     */
    @Test
    public void anUnknownTagInTheTabLinkFailsAndTheRetrySendsNoLinkParameters() {
        Activity main = open("xsj://main?tab=2&tag=none");
        View reload = main.findViewById(R.id.rl_load_error);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals("没有这个标签", ShadowToast.getTextOfLatestToast());

        click(reload);
        waitFor(() -> reload.getVisibility() == View.GONE);
        assertEquals(View.GONE, reload.getVisibility());
        assertTrue(sent("GET 2/brand/index"));
        assertTrue(shows(main, "推荐", "童装", "满199减50", "积木王国周年庆"));
    }

    @Test
    public void aShopGroupFromTodayIsTitledTodaysPicks() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so on 15 March the key is "3-15"; topics t12 and t13 get
        // it as their groupId, and the shop must title their group with the today heading instead
        // of a dated one such as 3月12日.
        String today = (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        server.store.find("brandTopics", "id", "t12").addProperty("groupId", today);
        server.store.find("brandTopics", "id", "t13").addProperty("groupId", today);
        Activity shop = open("xsj://brand_shop?brandId=b1");
        RecyclerView list = (RecyclerView) shop.findViewById(R.id.recycler_view);
        // Scrolling to the last row binds the lower groups before their titles are read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        assertTrue(shows(shop, "今日推荐"));
        assertFalse(texts(shop).contains("3月12日"));
    }

    /** Whether the screen shows all these texts (waiting until it does, at most 10 s). */
    @Test
    public void theBrandGridShowsEveryBrandOfTheStoreAndOpensItsShop() {
        // A copy of brand b1 with id b7 is appended, so the grid's row count must follow the
        // store's size and the new brand must be reachable.
        JsonObject added = server.store.find("brands", "brandId", "b1").deepCopy();
        added.addProperty("brandId", "b7");
        server.store.list("brands").add(added);
        Activity activity = open("xsj://brand");
        assertTrue(sent("GET 1/shop/brand"));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(server.store.list("brands").size(), grid.getAdapter().getItemCount());
        // Adapter position 6 is where the appended b7 lands, and tapping it starts b7's shop.
        click(grid.findViewHolderForAdapterPosition(6).itemView);
        assertEquals("xsj://brand_shop?brandId=b7", shadowOf(activity).getNextStartedActivity().getDataString());

        System.setProperty("xsj.server", "http://127.0.0.1:1");
        open("xsj://brand");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls the screen's texts until all expected strings are present or waitFor gives up, then
     * checks once more so a timeout returns false instead of throwing, and the caller's assertTrue
     * reports it.
     */
    private boolean shows(Activity activity, String... expected) {
        waitFor(() -> texts(activity).containsAll(Arrays.asList(expected)));
        return texts(activity).containsAll(Arrays.asList(expected));
    }

    /** Whether the stand-in got this request (waiting until it did, at most 10 s). */
    private boolean sent(String request) {
        waitFor(() -> requests().contains(request));
        return requests().contains(request);
    }

    /**
     * Counts only exact matches, so a paged request ending in &wp=5 is not counted with the plain
     * tag request.
     */
    private int count(String request) {
        int n = 0;
        for (String r : requests()) {
            if (r.equals(request)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The brand tab fragment is tagged "BRAND" in the main screen, and its pages live in its child
     * fragment manager under the FragmentPagerAdapter tag for the position.
     */
    private static RecyclerView page(Activity main, int position) {
        Fragment tab = ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("BRAND");
        Fragment page = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    /**
     * The indicator's first child holds one view per tag title, in tag order.
     */
    private static View tab(Activity main, int index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        return strip.getChildAt(index);
    }

    /**
     * Runs the main looper task by task while the clock moves on 5 ms a step: the pull header's
     * scroller posts itself again without delay, so the looper is never idle while it runs.
     */
    private static void runFor(long ms) {
        // 3000 ms gives 600 steps; each runs at most 100 due tasks, so a task that keeps reposting
        // cannot hold the loop, and the short sleep lets other threads run between steps.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 5) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            for (int n = 0; n < 100 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            Host.sleep(1);
        }
    }
}
