package com.lorridor.ui.ScrollIndicator.base;

/**
 * Page events of the ViewPager bound to a scroll indicator, passed on by the indicator after it
 * has moved its own highlight.
 */
public interface OnPageChangedListener {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
