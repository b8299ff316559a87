/*
 * setTabItemImage rebuilds the row of SimpleDraweeView tabs from the two URL lists, and showIcons
 * then loads each tab's picture. A tap updates the shared selected index, reloads all icons and
 * then notifies the listener. selected survives rebuilds and is reset to 0 only when it falls
 * outside the new list. showIcons reloads every tab's picture through FrescoUtils each time it
 * runs.
 */
package com.lorridor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.utils.FrescoUtils;

import java.util.List;

/**
 * Scrollable row of icon tabs, one per goods group. Each tab shows its normal icon, or its
 * selected icon (with a highlighted border) while selected. A tapped tab becomes the selected one
 * and its position is passed to the item click listener. The selection is kept when the icons are
 * set again.
 */
public class GoodsGridIndicator extends HorizontalScrollView {

    /**
     * The scroll view's single direct child; every tab is added here.
     */
    private final LinearLayout container;

    /**
     * Sets the tab count; selectedIcons may be shorter or null.
     */
    private List<String> normalIcons;

    private List<String> selectedIcons;

    /**
     * Index of the selected tab, starting at 0.
     */
    private int selected;

    private OnItemClickListener onItemClickListener;

    public GoodsGridIndicator(Context context) {
        this(context, null);
    }

    public GoodsGridIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * One tab per icon pair: normalIcons.get(i) unselected, selectedIcons.get(i) selected.
     */
    public void setTabItemImage(List<String> normalIcons, List<String> selectedIcons) {
        this.normalIcons = normalIcons;
        this.selectedIcons = selectedIcons;
        container.removeAllViews();
        // A null list gives no tabs. An out-of-range selection resets, for example selected 5 with
        // 3 new tabs becomes 0.
        int count = normalIcons == null ? 0 : normalIcons.size();
        if (selected >= count) {
            selected = 0;
        }
        int size = getResources().getDimensionPixelSize(R.dimen.indicator_image_item_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.indicator_image_item_margin);
        int border = getResources().getDimensionPixelSize(R.dimen.indicator_image_border);
        for (int i = 0; i < count; i++) {
            // A final copy of the loop index for the click listener to capture.
            final int index = i;
            SimpleDraweeView tab = new SimpleDraweeView(getContext());
            tab.setBackgroundResource(R.drawable.indicator_image_item_bg);
            // Padding of the border width lets the background show as a frame around the picture;
            // showIcons sets the selected state, which the background can react to.
            tab.setPadding(border, border, border, border);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection and icons are updated before the listener runs, so it sees the
                    // new state. Tapping the already selected tab still notifies.
                    selected = index;
                    showIcons();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(index);
                    }
                }
            });
            container.addView(tab, lp);
        }
        showIcons();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void showIcons() {
        for (int i = 0; i < container.getChildCount(); i++) {
            SimpleDraweeView tab = (SimpleDraweeView) container.getChildAt(i);
            boolean isSelected = i == selected;
            tab.setSelected(isSelected);
            // Falls back to the normal icon when selectedIcons is null or too short for this
            // index.
            List<String> icons = isSelected && selectedIcons != null && i < selectedIcons.size() ? selectedIcons : normalIcons;
            FrescoUtils.loadSimpleDraweeViewByTag(tab, icons.get(i));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
