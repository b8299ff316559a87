/*
 * Holds the two views of the home goods wall header so an adapter can bind them. The layout id
 * goes to BaseViewHolder, then the banner and category grid are looked up once in itemView and
 * kept as public fields.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.ui.widget.CategoryView;

/**
 * The header of the home goods wall: the banner carousel above the category grid.
 */
public class IndexHeaderViewHolder extends BaseViewHolder {

    public InfiniteIndicatorLayout banner;
    public CategoryView categoryView;

    public IndexHeaderViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.index_wall_header);
        banner = (InfiniteIndicatorLayout) itemView.findViewById(R.id.infinite_banner);
        categoryView = (CategoryView) itemView.findViewById(R.id.category_view);
    }
}
