/*
 * Shows a grid of style tags in a popup below an anchor view and reports the user's choice through
 * one listener. Tapping a tag reports its position, highlights it in the adapter and closes the
 * popup. Closing the popup any other way reports -1 instead. A flag, cleared on each show and set
 * on each tap, tells the dismiss listener which case occurred.
 */
package com.lorridor.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lorridor.R;
import com.lorridor.adapter.StyleFilterAdapter;
import com.lorridor.bean.TagBar;

import java.util.List;

public class StyleFilterDialog {

    private PopupWindow popupWindow;
    private StyleFilterAdapter adapter;
    private View parent;
    /**
     * Cleared in show and set just before a tap's dismiss, so the dismiss listener reports -1 only
     * when no tag was tapped.
     */
    private boolean isOnClickItemDismiss ;
    private StyleIndicator.OnItemClickListener onItemClickListener;

    public StyleFilterDialog(Activity activity, View parent, final int width, final int height, List<TagBar> data) {
        this.parent = parent;
        View v = View.inflate(activity, R.layout.dialog_style_filter, null);
        GridView gridView = (GridView) v.findViewById(R.id.gv_style_tags);
        adapter = new StyleFilterAdapter(activity, data);
        // The last argument makes the popup focusable, so it takes input while shown.
        popupWindow = new PopupWindow(v, width, height, true);
        popupWindow.setAnimationStyle(R.style.FilterDialogAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!isOnClickItemDismiss && onItemClickListener != null) {// dismissed without picking a tag: report -1
                    onItemClickListener.onItemClick(-1);
                }
            }
        });

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Must be set before dismiss() below, because dismissing runs the dismiss
                // listener, which would otherwise also report -1 after the tapped position.
                isOnClickItemDismiss = true;
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
                // Highlights the tapped tag, so a later show opens with it marked.
                setLastTagPosition(position);
                dismiss();
            }
        });
    }


    public void setOnItemClickListener(StyleIndicator.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void show() {
        isOnClickItemDismiss = false;
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(parent, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * The adapter keeps the selection, and notifyDataSetChanged redraws the grid to show it.
     */
    public void setLastTagPosition(int position) {
        adapter.setLastSelect(position);
        adapter.notifyDataSetChanged();
    }
}
