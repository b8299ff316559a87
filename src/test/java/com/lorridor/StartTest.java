/*
 * Starts the app with no link and checks that the main screen opens with the tab bar shown and the
 * index tab selected.
 */
package com.lorridor;

import android.app.Activity;

import com.lorridor.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsTheTabBar() {
        Activity activity = open(null);
        assertTrue(activity instanceof MainActivity);
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("首页", "精选", "品牌")));
        assertTrue(activity.findViewById(R.id.tab_index).isSelected());
    }
}
