/*
 * Caches the four views of a vh_style_buy_item card after the base constructor sets itemView, so
 * an adapter binds the picture, title and two counts without repeated lookups.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * A style card of the style-buy grid: picture, title, goods count and favourite count.
 */
public class StyleBuyItemVH extends BaseViewHolder {
    public SimpleDraweeView image;
    public TextView title;
    public TextView itemCounts;
    public TextView tvFavNum;

    public StyleBuyItemVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_style_buy_item);
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        // itemCounts shows the goods count and tvFavNum the favourite count, read from ids
        // tv_item_count and tv_fav_num.
        itemCounts = (TextView) itemView.findViewById(R.id.tv_item_count);
        tvFavNum = (TextView) itemView.findViewById(R.id.tv_fav_num);
    }
}
