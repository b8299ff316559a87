/*
 * Caches the views of one style_wall_item card once, after the base constructor sets itemView, so
 * a wall adapter binds the picture, title, goods count and favourite state through public fields.
 * The favourite views use the same ids as StyleHeaderViewHolder, so the favourite star can be
 * bound the same way in both places.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * One style card of a topic's style wall: picture, title, goods count and favourite star.
 */
public class StyleItemVH extends BaseViewHolder {
    public SimpleDraweeView image;
    public TextView title;
    public TextView itemCounts;
    public TextView tvFavNum;
    public LinearLayout llCount;
    public LinearLayout llFav;
    public FrameLayout flFavImage;
    public ImageView ivFav;

    public StyleItemVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.style_wall_item);
        image = (SimpleDraweeView) itemView.findViewById(R.id.iv_goods_image);
        title = (TextView) itemView.findViewById(R.id.tv_style_item_title);
        itemCounts = (TextView) itemView.findViewById(R.id.tv_item_count);
        tvFavNum = (TextView) itemView.findViewById(R.id.tv_fav_num);
        // llCount and llFav are the containers around the goods count and the favourite star, kept
        // so they can be shown, hidden or clicked as a whole.
        llCount = (LinearLayout) itemView.findViewById(R.id.ll_style_count);
        llFav = (LinearLayout) itemView.findViewById(R.id.ll_fav);
        flFavImage = (FrameLayout) itemView.findViewById(R.id.fl_fav_icon_layout);
        ivFav = (ImageView) itemView.findViewById(R.id.iv_goods_like);
    }
}
