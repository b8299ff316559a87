package com.lorridor.adapter;

import android.content.Context;

import com.lorridor.bean.CategoryItem;

import java.util.List;

/**
 * The category grid of the home header: the same cells as CategoryLevelOneHeadAdapter. Taps are
 * handled by the grid's item click listener.
 */
public class IndexCategoryAdapter extends CategoryLevelOneHeadAdapter {

    public IndexCategoryAdapter(Context context, List<CategoryItem> categoryItems) {
        super(context, categoryItems);
    }

    /**
     * Keeps the list and redraws the grid.
     */
    @Override
    public void setCategoryItems(List<CategoryItem> categoryItems) {
        super.setCategoryItems(categoryItems);
        notifyDataSetChanged();
    }
}
