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
 * Scrollable row of item pictures, one per item group of a style, with the selected picture
 * framed in the highlight colour. A tapped picture, or one chosen with setSelectPosition, becomes
 * the selected one and its position is passed to the item click listener.
 */
public class StyleDetailItemIndicator extends HorizontalScrollView {

    private final LinearLayout container;

    private int selected;

    private OnItemClickListener onItemClickListener;

    public StyleDetailItemIndicator(Context context) {
        this(context, null);
    }

    public StyleDetailItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * One tab per picture url.
     */
    public void setTabItemImage(List<String> images) {
        container.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.indicator_image_item_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.indicator_image_item_margin);
        int border = getResources().getDimensionPixelSize(R.dimen.indicator_image_border);
        int count = images == null ? 0 : images.size();
        for (int i = 0; i < count; i++) {
            final int index = i;
            SimpleDraweeView tab = new SimpleDraweeView(getContext());
            tab.setBackgroundResource(R.drawable.indicator_image_item_bg);
            tab.setPadding(border, border, border, border);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectPosition(index);
                }
            });
            FrescoUtils.loadSimpleDraweeViewByTag(tab, images.get(i));
            container.addView(tab, lp);
        }
        showSelected();
    }

    /**
     * Marks the picture at position as selected without telling the listener.
     */
    public void setCurrentSelected(int position) {
        selected = position;
        showSelected();
    }

    /**
     * Selects the picture at position, scrolls it into view and tells the listener.
     */
    public void setSelectPosition(int position) {
        setCurrentSelected(position);
        if (position >= 0 && position < container.getChildCount()) {
            View tab = container.getChildAt(position);
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void showSelected() {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(i == selected);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
