package com.lorridor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lorridor.ui.ScrollIndicator.DefaultIndicator;

import java.util.List;

/**
 * Scrollable row of title tabs showing a fixed number across its width. A tapped tab is
 * highlighted and its position is passed to the item click listener.
 */
public class StyleViewPagerIndicator extends DefaultIndicator {

    private OnItemClickListener onItemClickListener;

    public StyleViewPagerIndicator(Context context) {
        super(context);
    }

    public StyleViewPagerIndicator(Context context, AttributeSet attrs) {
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

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onTabClick(int tabIndex) {
        setSelectedIndicator(tabIndex);
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(tabIndex);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
