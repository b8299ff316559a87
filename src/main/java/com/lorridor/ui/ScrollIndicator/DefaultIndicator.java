package com.lorridor.ui.ScrollIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.ui.ScrollIndicator.base.IndicatorSelectedListener;
import com.lorridor.ui.ScrollIndicator.base.OnPageChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontally scrollable strip of text tabs bound to a ViewPager. The selected tab is drawn in
 * the highlight colour with a line under it; a tapped tab is highlighted and reported to the
 * selected listener, and page swipes move the line and the highlight along. Tab width is the
 * layout width divided by the visible count, so a fractional count leaves part of a tab showing
 * at the edge.
 */
public class DefaultIndicator extends HorizontalScrollView {

    protected LinearLayout tabContainer;

    protected final List<String> titles = new ArrayList<>();

    /** Pager pages that come before the first tab of the strip. */
    protected int pageOffset = 0;

    private int layoutWidth;

    private float visibleCount;

    private float lineRatio = 0.5f;

    private int normalTextSize = 14;

    private int selectedTextSize = 16;

    protected final int normalColor;

    protected final int selectedColor;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int lineHeight;

    /** Tab index that is highlighted, -1 when the selected page has no tab in the strip. */
    protected int selectedTab = -1;

    private int drawTab;

    private float drawOffset;

    protected ViewPager viewPager;

    private IndicatorSelectedListener indicatorSelectedListener;

    private OnPageChangedListener onPageChangedListener;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            drawTab = position - pageOffset;
            drawOffset = positionOffset;
            scrollToTab(drawTab, positionOffset, false);
            invalidate();
            dispatchPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            selectPage(position);
            dispatchPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            dispatchPageScrollStateChanged(state);
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            selectPage(pager.getCurrentItem());
        }
    };

    public DefaultIndicator(Context context) {
        this(context, null);
    }

    public DefaultIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        normalColor = ContextCompat.getColor(context, R.color.indicator_text_normal);
        selectedColor = ContextCompat.getColor(context, R.color.indicator_text_selected);
        linePaint.setColor(selectedColor);
        lineHeight = getResources().getDimensionPixelSize(R.dimen.indicator_line_height);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Width the visible tabs share, usually the screen width.
     */
    public void setLayoutWidth(int layoutWidth) {
        this.layoutWidth = layoutWidth;
        resizeTabs();
    }

    /**
     * How many tabs fit across the layout width, e.g. 6.5.
     */
    public void setVisibleCount(float visibleCount) {
        this.visibleCount = visibleCount;
        resizeTabs();
    }

    /**
     * Width of the line under the selected tab as a share of the tab width.
     */
    public void setLineRatio(float lineRatio) {
        this.lineRatio = lineRatio;
        invalidate();
    }

    /** Text size in sp of tabs that are not selected. */
    public void setNormalTextSize(int normalTextSize) {
        this.normalTextSize = normalTextSize;
        refreshTabs();
    }

    /** Text size in sp of the selected tab. */
    public void setSelectedTextSize(int selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
        refreshTabs();
    }

    public void setIndicatorSelectedListener(IndicatorSelectedListener listener) {
        this.indicatorSelectedListener = listener;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.onPageChangedListener = listener;
    }

    /**
     * Binds the strip to the pager: swipes move the highlight, and the current page is
     * highlighted now and whenever the pager gets a new adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
            this.viewPager.removeOnAdapterChangeListener(adapterListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            viewPager.addOnAdapterChangeListener(adapterListener);
            selectPage(viewPager.getCurrentItem());
        }
    }

    /**
     * Replaces the tabs. The pager's current page, or the first tab, is highlighted.
     */
    public void setTabs(List<String> tabs) {
        titles.clear();
        if (tabs != null) {
            titles.addAll(tabs);
        }
        tabContainer.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            View tab = createTabView(i, titles.get(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });
            tabContainer.addView(tab, new LinearLayout.LayoutParams(tabWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        selectPage(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    /**
     * Highlights the tab at index without telling any listener.
     */
    public void setSelectedIndicator(int index) {
        selectPage(index + pageOffset);
    }

    /**
     * A tapped tab is highlighted and its position is passed to the selected listener, which
     * moves the pager.
     */
    protected void onTabClick(int tabIndex) {
        selectPage(tabIndex + pageOffset);
        if (indicatorSelectedListener != null) {
            indicatorSelectedListener.onItemSelected(tabIndex + pageOffset);
        }
    }

    protected void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangedListener != null) {
            onPageChangedListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    protected void dispatchPageSelected(int position) {
        if (onPageChangedListener != null) {
            onPageChangedListener.onPageSelected(position);
        }
    }

    protected void dispatchPageScrollStateChanged(int state) {
        if (onPageChangedListener != null) {
            onPageChangedListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Builds the view of one tab; the default is a centred TextView.
     */
    protected View createTabView(int index, String title) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setText(title);
        return tv;
    }

    /**
     * Shows a tab as selected or not.
     */
    protected void updateTabView(View tab, boolean selected) {
        tab.setSelected(selected);
        if (tab instanceof TextView) {
            TextView tv = (TextView) tab;
            tv.setTextColor(selected ? selectedColor : normalColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : normalTextSize);
        }
    }

    /**
     * Highlights the tab of the given pager page and scrolls it into view.
     */
    protected void selectPage(int page) {
        int tab = page - pageOffset;
        selectedTab = tab >= 0 && tab < titles.size() ? tab : -1;
        drawTab = tab;
        drawOffset = 0;
        refreshTabs();
        if (selectedTab >= 0) {
            scrollToTab(selectedTab, 0, true);
        } else if (tab < 0) {
            smoothScrollTo(0, 0);
        }
        invalidate();
    }

    protected void refreshTabs() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            updateTabView(tabContainer.getChildAt(i), i == selectedTab);
        }
    }

    /**
     * Left edge, in the strip's own pixels, at which the given tab should sit once scrolled; the
     * default keeps it in the middle.
     */
    protected int tabAnchor(int tabWidth) {
        return (visibleWidth() - tabWidth) / 2;
    }

    private void scrollToTab(int tab, float offset, boolean smooth) {
        if (tab < 0 || tab >= tabContainer.getChildCount()) {
            return;
        }
        View child = tabContainer.getChildAt(tab);
        int x = child.getLeft() + (int) (offset * child.getWidth()) - tabAnchor(child.getWidth());
        if (smooth) {
            smoothScrollTo(Math.max(0, x), 0);
        } else {
            scrollTo(Math.max(0, x), 0);
        }
    }

    protected int visibleWidth() {
        return layoutWidth > 0 ? layoutWidth : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int tabWidth() {
        float count = visibleCount > 0 ? visibleCount : titles.size();
        int width = visibleWidth();
        if (count <= 0 || width <= 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) (width / count);
    }

    private void resizeTabs() {
        int w = tabWidth();
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tab = tabContainer.getChildAt(i);
            ViewGroup.LayoutParams lp = tab.getLayoutParams();
            if (lp != null && lp.width != w) {
                lp.width = w;
                tab.setLayoutParams(lp);
            }
        }
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layoutWidth <= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    resizeTabs();
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && selectedTab >= 0) {
            scrollToTab(selectedTab, 0, false);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawTab < 0 || drawTab >= tabContainer.getChildCount()) {
            return;
        }
        View tab = tabContainer.getChildAt(drawTab);
        float left = tabContainer.getLeft() + tab.getLeft();
        float width = tab.getWidth();
        if (drawOffset > 0 && drawTab + 1 < tabContainer.getChildCount()) {
            View next = tabContainer.getChildAt(drawTab + 1);
            left += drawOffset * (next.getLeft() - tab.getLeft());
            width += drawOffset * (next.getWidth() - tab.getWidth());
        }
        float markWidth = width * lineRatio;
        float markLeft = left + (width - markWidth) / 2;
        drawMarker(canvas, (int) markLeft, getHeight() - getPaddingBottom() - lineHeight,
                (int) (markLeft + markWidth), getHeight() - getPaddingBottom());
    }

    /**
     * Draws the mark under the selected tab; the default is a line in the highlight colour.
     */
    protected void drawMarker(Canvas canvas, int left, int top, int right, int bottom) {
        canvas.drawRect(left, top, right, bottom, linePaint);
    }
}
