package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * Header row of the level-one category waterfall: the grid of sub-categories (category_level_one_head).
 */
public class CategoryHeaderViewHolder extends BaseViewHolder {

    public GridView gridView;

    public CategoryHeaderViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.category_level_one_head);
        gridView = (GridView) itemView.findViewById(R.id.gv_category);
    }
}
