/*
 * Stand-in for the customised copy of the etsy staggered grid library (com.etsy.android.grid) that
 * the app was built with; no registry serves that copy. A small working replacement written for
 * this project: the adapter's items are shown in two columns, filling each row left to right
 * (rows are as tall as their taller item); headers and footers span the whole width.
 */
package com.etsy.android.grid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A grid of columns over an ordinary list adapter, with header and footer views and the scroll
 * listener of ExtendableListView.
 */
public class StaggeredGridView extends ExtendableListView {
    private static final int COLUMNS = 2;

    public StaggeredGridView(Context context) {
        super(context);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the adapter's items COLUMNS to a row.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    /**
     * Groups the items of the wrapped adapter into rows of COLUMNS cells.
     */
    private static class RowAdapter extends BaseAdapter {
        private final ListAdapter items;

        RowAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return (items.getCount() + COLUMNS - 1) / COLUMNS;
        }

        @Override
        public Object getItem(int row) {
            return items.getItem(row * COLUMNS);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public boolean isEnabled(int row) {
            return false;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout rowView = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
            if (rowView == null) {
                rowView = new LinearLayout(parent.getContext());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < COLUMNS; i++) {
                    LinearLayout cell = new LinearLayout(parent.getContext());
                    rowView.addView(cell, new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
            }
            for (int i = 0; i < COLUMNS; i++) {
                LinearLayout cell = (LinearLayout) rowView.getChildAt(i);
                int position = row * COLUMNS + i;
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                if (position >= items.getCount()) {
                    cell.removeAllViews();
                    continue;
                }
                View item = items.getView(position, old, cell);
                if (item != old) {
                    cell.removeAllViews();
                    cell.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            return rowView;
        }
    }
}
