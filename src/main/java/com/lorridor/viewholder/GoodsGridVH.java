package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.ui.widget.GoodsGridIndicator;

/**
 * A feed's related goods: the group tabs and the grid of the chosen group's goods.
 */
public class GoodsGridVH extends BaseViewHolder {
    public GoodsGridIndicator indicator;
    public GridView gridView;

    public GoodsGridVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_goods_grid);
        indicator = (GoodsGridIndicator) itemView.findViewById(R.id.goods_grid_indicator);
        gridView = (GridView) itemView.findViewById(R.id.grid_view);
    }
}
