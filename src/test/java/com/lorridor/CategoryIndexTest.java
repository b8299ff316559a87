/*
 * Checks the category index screen: menus load from GET 2/category/menu, choosing a title on the
 * left swaps the grid to that menu's items, and an item starts its category_level_two link with
 * its id and title. A second test points the app at a failing address, sees the reload view with
 * the content hidden, restores the saved address and checks that tapping the reload view brings
 * the content back.
 */
package com.lorridor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.lorridor.activity.CategoryIndexActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryIndexTest extends AppTestBase {

    @Test
    public void menusFromTheServerAndTheirItemsOpenTheirLinks() {
        Activity activity = open("xsj://cat_index");
        assertTrue(activity instanceof CategoryIndexActivity);
        assertTrue(requests().contains("GET 2/category/menu"));
        assertTrue(texts(activity).containsAll(Arrays.asList("童装", "玩具", "图书", "连衣裙", "外套", "童鞋")));

        ListView titles = (ListView) activity.findViewById(R.id.lv_category_title);
        // Position 1 is the second menu; after the click its items replace those of the first, so
        // 连衣裙 is no longer shown.
        titles.performItemClick(titles.getChildAt(1), 1, 1);
        settle();
        assertTrue(texts(activity).containsAll(Arrays.asList("积木", "毛绒玩具")));
        assertFalse(texts(activity).contains("连衣裙"));

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("xsj://category_level_two?cId=21&title=积木", opened.getData().toString());
    }

    @Test
    public void aFailedRequestShowsTheReloadViewWhoseTapRetries() {
        // The configured address is saved so it can be put back before the retry, which must then
        // reach the server.
        String server = System.getProperty("xsj.server");
        System.setProperty("xsj.server", "http://127.0.0.1:1");
        final Activity activity = open("xsj://cat_index");
        final View reload = activity.findViewById(R.id.rl_load_error);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_category_content).getVisibility());

        System.setProperty("xsj.server", server);
        click(reload);
        waitFor(() -> reload.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_category_content).getVisibility());
        assertTrue(texts(activity).contains("连衣裙"));
    }
}
