package com.lorridor;

import com.lorridor.constants.CommonConstants;

/**
 * The bottom tabs of MainActivity, by their index in the tab bar.
 */
public enum MainTab {
    INDEX(0, CommonConstants.ON_TAB_INDEX_CLICK_ACTION),
    CHOSEN(1, CommonConstants.ON_TAB_CHOSEN_CLICK_ACTION),
    BRAND(2, CommonConstants.ON_TAB_BRAND_CLICK_ACTION);

    private final int idx;
    private final String reClickAction;

    MainTab(int idx, String reClickAction) {
        this.idx = idx;
        this.reClickAction = reClickAction;
    }

    public int getIdx() {
        return idx;
    }

    /**
     * The broadcast sent when the tab that is already shown is tapped again.
     */
    public String getReClickAction() {
        return reClickAction;
    }

    public static MainTab byIdx(int idx) {
        for (MainTab tab : values()) {
            if (tab.idx == idx) {
                return tab;
            }
        }
        return INDEX;
    }
}
