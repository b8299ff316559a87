package com.lorridor.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.lorridor.bean.SortBar;
import com.lorridor.ui.ScrollIndicator.DefaultIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip over a ViewPager (or on its own) showing a fixed number of tabs across its width and
 * scrolling for the rest. A tapped tab is highlighted, reported to the item click listener and,
 * when a pager is bound, its page is shown; page swipes move the highlight and are passed on to
 * the page change listener. Tabs come from plain titles or from sort bars.
 */
public class ViewPagerIndicator extends DefaultIndicator {

    private OnItemClickListener onItemClickListener;

    private PageChangeListener pageChangeListener;

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibleTabCount(int count) {
        setVisibleCount(count);
    }

    /**
     * Replaces the tabs and highlights the one at selected.
     */
    public void setTabItemTitles(List<String> titles, int selected) {
        setTabs(titles);
        setSelectedIndicator(selected);
    }

    /**
     * One tab per sort bar, named by its title.
     */
    public void setSortBarList(List<SortBar> sortBars) {
        List<String> titles = new ArrayList<>();
        if (sortBars != null) {
            for (SortBar sortBar : sortBars) {
                titles.add(sortBar.getTitle());
            }
        }
        setTabs(titles);
    }

    /**
     * Binds the pager and shows its page at position.
     */
    public void setViewPager(ViewPager viewPager, int position) {
        setViewPager(viewPager);
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        setSelectedIndicator(position);
    }

    /**
     * Highlights the tab at position without telling any listener.
     */
    public void updateSelected(int position) {
        setSelectedIndicator(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    protected void onTabClick(int tabIndex) {
        setSelectedIndicator(tabIndex);
        // The listener hears of the tap before the pager moves, so it sees the tap first.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(tabIndex);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    protected void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    protected void dispatchPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    protected void dispatchPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
