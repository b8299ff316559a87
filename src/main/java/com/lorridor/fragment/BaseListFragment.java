package com.lorridor.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lorridor.base.BaseFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * A page of a tab pager showing one pull-to-refresh list, with back-to-top and history buttons.
 * The integer tag is the page's position in its pager.
 */
public class BaseListFragment extends BaseFragment {
    protected View rootView;
    protected RecyclerView recyclerView;
    protected PtrClassicFrameLayout ptrClassicFrameLayout;
    protected ImageView ivBackTop;
    protected ImageView ivHistory;

    private int integerTag = -1;

    public void setIntegerTag(int integerTag) {
        this.integerTag = integerTag;
    }

    public int getIntegerTag() {
        return integerTag;
    }

    /**
     * Starts the pull-to-refresh as if the user had pulled the list.
     */
    public void autoRefresh() {
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.autoRefresh();
        }
    }

    /**
     * Jumps the list to its first row, then refreshes it.
     */
    public void scrollToTopAndRefresh() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        if (ptrClassicFrameLayout != null) {
            autoRefresh();
        }
    }
}
