package com.lorridor;

/**
 * The bottom tabs of MainActivity, by their index in the tab bar.
 */
public enum MainTab {
    INDEX(0, "on_tab_index_click_action"),
    CHOSEN(1, "on_tab_chosen_click_action"),
    BRAND(2, "on_tab_brand_click_action");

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
