/*
 * Inflates item_category through BaseViewHolder and looks up the cell's container, the brand and
 * icon pictures, the label and the title once per holder, so a recycled grid cell reuses them when
 * an adapter binds it.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * One cell of the category grid: the category's icon (or a brand's picture), a hot/new label and
 * the title.
 */
public class CategoryItemViewHolder extends BaseViewHolder {
    public LinearLayout llCategoryItem;
    /**
     * The brand picture and the category icon are separate views in the layout, so the adapter
     * binding a cell decides which one it fills.
     */
    public SimpleDraweeView ivBrand;
    public SimpleDraweeView ivCategoryIcon;
    public ImageView ivLabel;
    public TextView tvCategoryTitle;

    /**
     * Each cast assumes the view with that id in item_category has this type. A mismatch throws
     * ClassCastException when the holder is created rather than when it is bound.
     */
    public CategoryItemViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_category);
        llCategoryItem = (LinearLayout) itemView.findViewById(R.id.ll_category_item);
        ivBrand = (SimpleDraweeView) itemView.findViewById(R.id.iv_brand);
        ivCategoryIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_category_icon);
        ivLabel = (ImageView) itemView.findViewById(R.id.iv_label);
        tvCategoryTitle = (TextView) itemView.findViewById(R.id.tv_category_title);
    }
}
