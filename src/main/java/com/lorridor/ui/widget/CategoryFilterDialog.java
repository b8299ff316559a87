/*
 * Wraps a PopupWindow holding three filter options and reports window events and the chosen filter
 * to one optional listener. The constructor inflates the popup layout and wires each option's
 * click to this object. showAsDropDown and dismiss notify the listener first and then act on the
 * window. A click on an option closes the window and maps the clicked view id to ALL, KIDS or LADY
 * before passing it on.
 */
package com.lorridor.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorridor.R;

public class CategoryFilterDialog implements View.OnClickListener {

    /**
     * Filter codes sent to onItemSelected. A view id that matches no option sends nothing.
     */
    public static final int ALL = 0;
    public static final int KIDS = 1;
    public static final int LADY = 2;

    public interface FilterDialogEventListener {
        void onWindowShow();
        void onWindowDismiss();
        /**
         * filter is one of ALL, KIDS or LADY.
         */
        void onItemSelected(int filter);
    }

    private PopupWindow popupWindow;
    private FilterDialogEventListener listener;

    public CategoryFilterDialog(Context context, ViewGroup container, FilterDialogEventListener listener) {
        this.listener = listener;
        create(context, container);
    }

    private void create(Context context, ViewGroup container) {
        // Passing the container with attachToRoot false uses it only to resolve layout parameters.
        // The inflated view becomes the popup content, not a child of the container.
        View filterView = LayoutInflater.from(context).inflate(R.layout.popup_category_filter, container, false);
        TextView all = (TextView) filterView.findViewById(R.id.tv_filter_all);
        TextView kids = (TextView) filterView.findViewById(R.id.tv_filter_kids);
        TextView lady = (TextView) filterView.findViewById(R.id.tv_filter_lady);
        all.setOnClickListener(this);
        kids.setOnClickListener(this);
        lady.setOnClickListener(this);
        popupWindow = new PopupWindow(filterView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets touches outside the popup reach the window, so the popup can respond to them.
        popupWindow.setOutsideTouchable(true);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // The listener hears onWindowShow before the window is displayed. A null listener only
        // skips the notification.
        if (listener != null) listener.onWindowShow();
        popupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public void dismiss() {
        if (listener != null) listener.onWindowDismiss();
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        // This closes the window directly instead of calling dismiss(), so picking an option does
        // not fire onWindowDismiss. The selection callback runs after the window has closed.
        if (isShowing()) popupWindow.dismiss();
        switch (v.getId()) {
            case R.id.tv_filter_all:
                selectedItem(ALL);
                break;
            case R.id.tv_filter_kids:
                selectedItem(KIDS);
                break;
            case R.id.tv_filter_lady:
                selectedItem(LADY);
                break;
            default:
                break;
        }
    }

    /**
     * With no listener the selection is dropped.
     */
    private void selectedItem(int filter) {
        if (listener != null) listener.onItemSelected(filter);
    }
}
