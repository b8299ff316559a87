package com.lorridor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.ui.ScrollIndicator.DefaultIndicator;

import java.util.List;

/**
 * Style tag strip over a ViewPager. The first tag sits in a fixed head view at the left (page 0)
 * and the other tags scroll in the strip beside it (pages 1 and on); each tab is as wide as its
 * title. A shadow divider is shown while the strip is scrolled away from its start. A tapped tab
 * is highlighted, reported to the item click listener and its page is shown; page swipes move the
 * highlight and are passed on to the page change listener.
 */
public class StyleIndicator extends DefaultIndicator {

    private OnItemClickListener onItemClickListener;

    private OnPageChangeListener onPageChangeListener;

    private ImageView shadowDivider;

    private TextView headTag;

    private View headTagLayout;

    public StyleIndicator(Context context) {
        super(context);
    }

    public StyleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width of the visible part of the strip.
     */
    public void setWidth(int width) {
        setLayoutWidth(width);
    }

    public void setShadowDivider(ImageView shadowDivider) {
        this.shadowDivider = shadowDivider;
        updateShadow();
    }

    /**
     * Puts the first title in the head view and the others in the strip.
     */
    public void setTabs(List<String> titles, TextView headTag, View headTagLayout) {
        this.headTag = headTag;
        this.headTagLayout = headTagLayout;
        if (headTag != null && titles != null && titles.size() > 0) {
            pageOffset = 1;
            headTag.setText(titles.get(0));
            if (headTagLayout != null) {
                headTagLayout.setVisibility(View.VISIBLE);
            }
            headTag.setVisibility(View.VISIBLE);
            setTabs(titles.subList(1, titles.size()));
        } else {
            pageOffset = 0;
            setTabs(titles);
        }
    }

    /**
     * Shows new titles and highlights the page at position.
     */
    public void notifyDataChanged(List<String> titles, int position) {
        if (headTag != null && titles != null && titles.size() > 0) {
            pageOffset = 1;
            headTag.setText(titles.get(0));
            if (headTagLayout != null) {
                headTagLayout.setVisibility(View.VISIBLE);
            }
            headTag.setVisibility(View.VISIBLE);
            setTabs(titles.subList(1, titles.size()));
        } else {
            pageOffset = 0;
            setTabs(titles);
        }
        selectPage(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    @Override
    protected int tabWidth() {
        return LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected View createTabView(int index, String title) {
        View tab = super.createTabView(index, title);
        int padding = getResources().getDimensionPixelSize(R.dimen.style_indicator_tab_padding);
        tab.setPadding(padding, 0, padding, 0);
        return tab;
    }

    @Override
    protected void selectPage(int page) {
        super.selectPage(page);
        if (headTag != null && pageOffset > 0) {
            boolean selected = page == 0;
            headTag.setSelected(selected);
            headTag.setTextColor(selected ? selectedColor : normalColor);
        }
    }

    @Override
    protected void onTabClick(int tabIndex) {
        int page = tabIndex + pageOffset;
        selectPage(page);
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(page);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    @Override
    protected void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    protected void dispatchPageSelected(int position) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    protected void dispatchPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShadow();
    }

    private void updateShadow() {
        if (shadowDivider != null) {
            shadowDivider.setVisibility(getScrollX() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
