/*
 * Exercises the chosen tab of the launcher and the searches started from the tabs' search boxes.
 * It extends ClockedTestBase, so every open and next also settles with frames tied to the clock.
 * The helpers find the chosen fragment by its MainTab name and reach through it to the content
 * pager, the goods list of the page on screen and the tag strip. Tests cover paging with wp, the
 * remembered last tag in shared preferences, outgoing links, the reload path on a failing address,
 * goods and article searches with their empty states, and a pull refresh on search results.
 */
package com.lorridor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.lorridor.activity.MainActivity;
import com.lorridor.activity.SearchIndexActivity;
import com.lorridor.activity.SearchResultActivity;
import com.lorridor.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chosen tab of the launcher and the searches started from the tabs' search boxes.
 */
public class ChosenTest extends ClockedTestBase {


    /**
     * open(null) starts from the launcher, then the chosen tab is selected with a real click.
     */
    private Activity openChosenTab() {
        Activity main = open(null);
        click(main.findViewById(R.id.tab_chosen));
        return main;
    }

    private static Fragment chosen(Activity main) {
        return ((MainActivity) main).getSupportFragmentManager().findFragmentByTag(MainTab.CHOSEN.name());
    }

    private static ViewPager content(Activity main) {
        return (ViewPager) chosen(main).getView().findViewById(R.id.vp_content);
    }

    /**
     * The goods list of the tab shown.
     */
    private static RecyclerView shownList(Activity main) {
        // Pages of vp_content are found by the FragmentPagerAdapter tag for the current position,
        // so this returns the list of whichever page is on screen.
        Fragment page = chosen(main).getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.vp_content + ":" + content(main).getCurrentItem());
        return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    /**
     * The indicator's first child is the strip with one view per tag, indexed in tag order.
     */
    private static View tab(Activity main, int i) {
        ViewGroup strip = (ViewGroup) chosen(main).getView().findViewById(R.id.indicator);
        return ((ViewGroup) strip.getChildAt(0)).getChildAt(i);
    }

    /**
     * Takes any view, unlike the base version, so one list's texts can be checked apart from the
     * rest of the screen.
     */
    private List<String> texts(View v) {
        return com.lorridor.server.Host.texts(v);
    }

    @Test
    public void tabsAndTheirGoodsSwitchPageOnAndRefresh() {
        Activity main = openChosenTab();
        assertTrue(requests().contains("GET 2/category/tagBar"));
        assertTrue(requests().contains("GET 2/category/index?tag=rec"));
        List<String> shown = texts(main);
        assertTrue(shown.containsAll(Arrays.asList("推荐", "新品", "热卖", "夏日清凉", "开学季", "纯棉碎花连衣裙")));

        // the second page of the tag comes with the wp of the first
        RecyclerView list = shownList(main);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // After the jump to the last row, a 10 px scroll gives the list real movement, so its
        // end-of-list check can ask for the next page; that request carries wp=6.
        list.scrollBy(0, 10);
        settle();
        assertTrue(requests().contains("GET 2/category/index?tag=rec&wp=6"));
        assertEquals(8 + 1, list.getAdapter().getItemCount());

        // Tab 1 loads tag new, and the goods list now on screen holds that tag's goods, not those
        // of the first tag.
        click(tab(main, 1));
        assertEquals(1, content(main).getCurrentItem());
        assertTrue(requests().contains("GET 2/category/index?tag=new"));
        assertTrue(texts(shownList(main)).contains("条纹背心连衣裙"));
        assertFalse(texts(shownList(main)).contains("公主蓬蓬连衣裙"));
        // the theme grid shows the new tab's themes only
        assertTrue(texts(main).contains("夏日清凉"));
        assertFalse(texts(main).contains("开学季"));
        // a tab without themes shows none
        click(tab(main, 2));
        assertTrue(requests().contains("GET 2/category/index?tag=hot"));
        assertFalse(texts(main).contains("夏日清凉"));

        // tapping the chosen tab again goes back to the first tab and reloads it
        int before = requests().size();
        // Only requests after the saved index are searched, so the earlier load of tag rec cannot
        // satisfy the check.
        click(main.findViewById(R.id.tab_chosen));
        assertEquals(0, content(main).getCurrentItem());
        assertTrue(requests().subList(before, requests().size()).contains("GET 2/category/index?tag=rec"));
    }

    @Test
    public void theLastTabIsShownAgainNextTime() {
        // MainActivity is built and torn down directly so its pause, stop and destroy run; leaving
        // it on tab 2 stores that tag's name under chosen_fragment_last_tag.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        click(first.get().findViewById(R.id.tab_chosen));
        click(tab(first.get(), 2));
        first.pause().stop().destroy();
        assertEquals("热卖", SharedPreferencesUtils.getString("chosen_fragment_last_tag", ""));

        // A fresh launcher reads the stored tag and opens the chosen tab on page 2 with that tag's
        // goods.
        Activity main = openChosenTab();
        assertEquals(2, content(main).getCurrentItem());
        assertTrue(texts(shownList(main)).contains("轻便透气童鞋"));
    }

    @Test
    public void themesGoodsAndTheCategoryButtonOpenTheirLinks() {
        Activity main = openChosenTab();
        ViewPager themes = (ViewPager) chosen(main).getView().findViewById(R.id.view_pager);
        // The themes pager's first page is a grid; child 1 is the second theme, which opens th2.
        GridView grid = (GridView) themes.getChildAt(0).findViewById(R.id.gv);
        grid.getChildAt(1).findViewById(R.id.rl).performClick();
        assertEquals("xsj://theme?themeId=th2", shadowOf(main).getNextStartedActivity().getData().toString());

        shownList(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("xsj://detail_index?itemId=g1", shadowOf(main).getNextStartedActivity().getData().toString());

        chosen(main).getView().findViewById(R.id.tv_category_index).performClick();
        assertEquals("xsj://cat_index", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aFailedTagLoadShowsTheReloadViewWhoseTapRetries() {
        String base = System.getProperty("xsj.server");
        System.setProperty("xsj.server", "http://127.0.0.1:1");
        final Activity main = open(null);
        click(main.findViewById(R.id.tab_chosen));
        final View reload = chosen(main).getView().findViewById(R.id.rl_load_error);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reload.getVisibility());

        System.setProperty("xsj.server", base);
        click(reload);
        waitFor(() -> reload.getVisibility() == View.GONE);
        settle();
        assertTrue(texts(main).contains("纯棉碎花连衣裙"));
    }

    @Test
    public void searchGoodsFromTheChosenSearchBox() {
        Activity main = openChosenTab();
        // The chosen search box opens the search index; searching from there opens a result
        // screen, and the request carries the keyword URL-encoded with topCategory=0.
        click(chosen(main).getView().findViewById(R.id.lr_search_bar));
        SearchIndexActivity search = next(main);
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("连衣裙");
        click(search.findViewById(R.id.tv_search_go));
        SearchResultActivity result = next(search);
        assertTrue(requests().contains("GET 2/search/index?q=%E8%BF%9E%E8%A1%A3%E8%A3%99&topCategory=0"));
        List<String> shown = texts(result);
        assertTrue(shown.containsAll(Arrays.asList("人气", "新品", "价格",
                "纯棉碎花连衣裙", "公主蓬蓬连衣裙", "条纹背心连衣裙", "牛仔连衣裙")));
        assertFalse(shown.contains("防风连帽外套"));

        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("飞机");
        // The same search screen can search again; a keyword with no goods opens a result screen
        // showing the empty_no_item text.
        click(search.findViewById(R.id.tv_search_go));
        SearchResultActivity none = next(search);
        assertTrue(texts(none).contains(none.getString(R.string.empty_no_item)));
    }

    @Test
    public void aPullOnSearchResultsReloadsTheTabShown() {
        // The result screen is opened straight from its link; after moving to page 2 and an
        // autoRefresh, exactly one request must go out and carry sort_price=0.
        SearchResultActivity result = open("xsj://search_result?q=%E7%BB%98%E6%9C%AC");
        ((ViewPager) result.findViewById(R.id.category_level_2_view_pager)).setCurrentItem(2);
        settle();
        // Requests are counted from here so only the refresh's own request is inspected.
        int before = requests().size();
        ((in.srain.cube.views.ptr.PtrFrameLayout) result.findViewById(R.id.ptr_frame_layout)).autoRefresh();
        settle();
        List<String> sent = requests().subList(before, requests().size());
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("sort_price=0"));
    }

    @Test
    public void searchArticlesFromTheHomeSearchBoxAndPageOn() {
        // The home tab's search box searches articles: the query goes to 2/search/article, the
        // next page request starts with wp=, and a keyword with no match shows
        // empty_no_search_feed_result.
        Activity main = open(null);
        click(main.findViewById(R.id.et_search_key));
        SearchIndexActivity search = next(main);
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("宝宝");
        click(search.findViewById(R.id.tv_search_go));
        assertTrue(requests().contains("GET 2/search/article?q=%E5%AE%9D%E5%AE%9D"));
        assertTrue(texts(search).contains("三分钟学会给宝宝剪指甲"));

        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 10);
        settle();
        assertTrue(requests().get(requests().size() - 1).startsWith("GET 2/search/article?wp="));
        // The list must grow past seven items once the next page arrives.
        assertTrue(list.getAdapter().getItemCount() > 7);

        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("飞机");
        click(search.findViewById(R.id.tv_search_go));
        assertTrue(texts(search).contains(search.getString(R.string.empty_no_search_feed_result)));
    }
}
