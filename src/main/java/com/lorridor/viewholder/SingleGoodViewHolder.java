/*
 * Keeps references to every view of an item_single_good card, found once in the constructor so an
 * adapter's bind step only assigns data. The base constructor runs first because itemView comes
 * from it, and only then are the fields filled. A missing id leaves its field null, and a view of
 * another type fails its cast with a ClassCastException.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * A goods card of a single-goods list: picture, title, price, description, shop, favourite count,
 * category tag, the "shared by" row and an optional icon.
 */
public class SingleGoodViewHolder extends BaseViewHolder {
    public LinearLayout llFav;
    public SimpleDraweeView image;
    public TextView title;
    public TextView price;
    public TextView intro;
    public TextView shop;
    public TextView favCount;
    public LinearLayout llTag;
    public TextView tvTag;
    public LinearLayout llShareReference;
    public SimpleDraweeView avatar;
    public TextView tvNickname;
    public SimpleDraweeView icon;

    /**
     * Field names differ from their ids (image is iv_image, shop is tv_shop_name, favCount is
     * tv_fav_num, avatar is iv_avatar), so search by id when changing the layout.
     */
    public SingleGoodViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_single_good);
        llFav = (LinearLayout) itemView.findViewById(R.id.ll_fav);
        image = (SimpleDraweeView) itemView.findViewById(R.id.iv_image);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        price = (TextView) itemView.findViewById(R.id.tv_price);
        intro = (TextView) itemView.findViewById(R.id.tv_intro);
        shop = (TextView) itemView.findViewById(R.id.tv_shop_name);
        favCount = (TextView) itemView.findViewById(R.id.tv_fav_num);
        llTag = (LinearLayout) itemView.findViewById(R.id.ll_tag);
        tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
        llShareReference = (LinearLayout) itemView.findViewById(R.id.ll_share_reference);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
        tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
        icon = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
    }
}
