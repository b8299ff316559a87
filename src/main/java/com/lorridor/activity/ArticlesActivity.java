/*
 * Shows articles in two swipeable pages, published and drafts, under a tab indicator. init wires
 * the indicator and the ViewPager in both directions: the indicator is handed the pager, and tab
 * taps come back through onItemSelected, which moves the pager. Each page is an ArticlesFragment
 * built from a type key and the tip to show when its list is empty. The page-change callbacks
 * required by OnPageChangedListener do nothing here.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.fragment.ArticlesFragment;
import com.lorridor.ui.ScrollIndicator.DefaultIndicator;
import com.lorridor.ui.ScrollIndicator.base.OnPageChangedListener;
import com.lorridor.ui.ScrollIndicator.base.TabSelectedListener;
import com.lorridor.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticlesActivity extends BaseActivity implements OnPageChangedListener, TabSelectedListener
{
    /**
     * Must match the number of tabs added in init and the cases handled by getItem.
     */
    private static final int PAGE_COUNT = 2;

    private ViewPager viewPager;

    private DefaultIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.article);
    }

    @Override
    protected void init(Bundle savedInstanceState)
    {
        super.init(savedInstanceState);

        viewPager = (ViewPager)findViewById(R.id.view_pager);
        indicator = (DefaultIndicator)findViewById(R.id.indicator);
        // The indicator spans the full screen width, with a visible count of two for the two tabs
        // and the same text size whether a tab is selected or not.
        indicator.setLayoutWidth((ScreenUtils.instance(ArticlesActivity.this)).getScreenWidth());
        indicator.setVisibleCount(2f);
        indicator.setIndicatorSelectedListener(this);
        indicator.setNormalTextSize(14);
        indicator.setSelectedTextSize(14);
        indicator.setOnPageChangedListener(this);
        indicator.setViewPager(viewPager);
        // Tab order sets page order: index 0 is published and 1 is drafts, matching getItem.
        List<String> tabs = new ArrayList<>();
        tabs.add(getResources().getString(R.string.article_published));
        tabs.add(getResources().getString(R.string.article_drafts));
        indicator.setTabs(tabs);
        indicator.setVisibility(View.VISIBLE);

        final ArticlesPagerAdapter adapter = new ArticlesPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_message;
    }

    @Override
    public boolean hasToolbar()
    {
        return true;
    }

    @Override
    protected BackButtonStyle getBackButton()
    {
        return BackButtonStyle.DARK;
    }

    @Override
    protected String getTag()
    {
        return getClass().getSimpleName();
    }

    @Override
    public void onItemSelected(int position)
    {

        // Tabs and pages share positions, so a tab tap moves the pager to the same index.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    private class ArticlesPagerAdapter extends FragmentPagerAdapter
    {
        ArticlesPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;
            // Position 0 loads published articles and 1 loads drafts; any other position yields
            // null, and getCount keeps other positions from being asked.
            switch (position)
            {
                case 0:
                    fragment = ArticlesFragment.getInstance("publish", getString(R.string.article_none_published_tip));
                    break;
                case 1:
                    fragment = ArticlesFragment.getInstance("draft", getString(R.string.article_none_draft_tip));
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes ViewPager treat every page as changed, so each
            // notifyDataSetChanged call rebuilds the pages instead of keeping them in place.
            return POSITION_NONE;
        }

        @Override
        public int getCount()
        {
            return PAGE_COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
        }

    }

}
