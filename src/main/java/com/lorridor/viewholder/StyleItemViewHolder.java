/*
 * Caches both halves of a style_detail_item_row, so one row shows two goods side by side. Each
 * half has seven views: a container, picture, title, price, and a discount block with its text and
 * image. The right half's fields mirror the left half's one for one, and their ids differ only by
 * left/right. Keeping that pairing intact lets binding code treat the two sides alike.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * A row of two goods of a style's group: picture, title, price and discount mark on each side.
 */
public class StyleItemViewHolder extends BaseViewHolder {
    /**
     * Left half, down to sdvLeftDiscount; hiding rlStyleItemLeft hides that whole side.
     */
    public RelativeLayout rlStyleItemLeft;
    public SimpleDraweeView sivLeft;
    public TextView tvLeftTitle;
    public TextView tvLeft;
    public RelativeLayout rlLeftDiscount;
    public TextView tvLeftDiscount;
    public SimpleDraweeView sdvLeftDiscount;
    /**
     * Right half, the same seven views with right ids, for the second goods of the pair.
     */
    public RelativeLayout rlStyleItemRight;
    public SimpleDraweeView sivRight;
    public TextView tvRightTitle;
    public TextView tvRight;
    public RelativeLayout rlRightDiscount;
    public TextView tvRightDiscount;
    public SimpleDraweeView sdvRightDiscount;

    public StyleItemViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.style_detail_item_row);
        rlStyleItemLeft = (RelativeLayout) itemView.findViewById(R.id.rl_style_item_left);
        sivLeft = (SimpleDraweeView) itemView.findViewById(R.id.siv_left);
        tvLeftTitle = (TextView) itemView.findViewById(R.id.tv_left_title);
        // tvLeft is the price (id tv_left_price), not a generic label; tvRight below is the same
        // on the right.
        tvLeft = (TextView) itemView.findViewById(R.id.tv_left_price);
        rlLeftDiscount = (RelativeLayout) itemView.findViewById(R.id.rl_left_discount);
        tvLeftDiscount = (TextView) itemView.findViewById(R.id.tv_left_discount);
        sdvLeftDiscount = (SimpleDraweeView) itemView.findViewById(R.id.sdv_left_discount);
        rlStyleItemRight = (RelativeLayout) itemView.findViewById(R.id.rl_style_item_right);
        sivRight = (SimpleDraweeView) itemView.findViewById(R.id.siv_right);
        tvRightTitle = (TextView) itemView.findViewById(R.id.tv_right_title);
        tvRight = (TextView) itemView.findViewById(R.id.tv_right_price);
        rlRightDiscount = (RelativeLayout) itemView.findViewById(R.id.rl_right_discount);
        tvRightDiscount = (TextView) itemView.findViewById(R.id.tv_right_discount);
        sdvRightDiscount = (SimpleDraweeView) itemView.findViewById(R.id.sdv_right_discount);
    }
}
