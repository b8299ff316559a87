/*
 * Holds the views of a list row that shows two goods side by side, so a binder can fill both
 * halves without looking views up again. The constructor passes the layout id to the base class
 * and finds the two half containers in itemView. It then searches each half for the same set of
 * child ids and stores the results in matching Left and Right fields. Because both halves use the
 * same id names, order matters: left and right must be assigned before any per-side lookup runs
 * through them.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class TopicDetailDoubleGoodsVH extends BaseViewHolder {

    /**
     * Containers for the two halves; every Left or Right field below is found inside one of these,
     * not in the whole itemView.
     */
    public View left;
    public View right;

    /**
     * The only row-level child, apart from the two halves, that is looked up directly on itemView.
     */
    public LinearLayout llGoodsItem;

    //left
    public LinearLayout llDetailLeft;
    public FrameLayout flFavLeft;
    public SimpleDraweeView ivGoodsImageLeft;
    public ImageView ivFavLeft;
    public TextView tvPriceLeft;
    public LinearLayout llFavLeft;
    public View lineLeft;
    public TextView tvTitleLeft;
    public RelativeLayout rlDiscountLeft;
    public TextView tvDiscountLeft;
    public TextView tvTuanDiscountLeft;
    public SimpleDraweeView sdvDiscountLeft;
    public TextView tvFavNumLeft;
    public TextView tvActivitiesLabelLeft;

    //right
    public LinearLayout llDetailRight;
    public FrameLayout flFavRight;
    public SimpleDraweeView ivGoodsImageRight;
    public ImageView ivFavRight;
    public TextView tvPriceRight;
    public LinearLayout llFavRight;
    public View lineRight;
    public TextView tvTitleRight;
    public RelativeLayout rlDiscountRight;
    public TextView tvDiscountRight;
    public TextView tvTuanDiscountRight;
    public SimpleDraweeView sdvDiscountRight;
    public TextView tvFavNumRight;
    public TextView tvActivitiesLabelRight;



    public TopicDetailDoubleGoodsVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.topic_goods_item_double);

        // If either container id is absent, findViewById returns null, and the per-side lookups
        // that follow throw a NullPointerException.
        left = itemView.findViewById(R.id.goods_item_left);
        right = itemView.findViewById(R.id.goods_item_right);
        llGoodsItem = (LinearLayout) itemView.findViewById(R.id.ll_goods_item);
        // Searching inside left rather than itemView is what makes a shared id such as ll_detail
        // resolve to the left copy. The right block repeats the same ids through right.
        llDetailLeft = (LinearLayout) left.findViewById(R.id.ll_detail);
        flFavLeft = (FrameLayout) left.findViewById(R.id.fl_fav_icon_layout);
        ivGoodsImageLeft = (SimpleDraweeView) left.findViewById(R.id.iv_goods_image);
        ivFavLeft = (ImageView) left.findViewById(R.id.iv_goods_like);
        tvPriceLeft = (TextView) left.findViewById(R.id.tv_price);
        llFavLeft = (LinearLayout) left.findViewById(R.id.ll_fav);
        // lineLeft is kept as a plain View, so it needs no cast. Each other cast throws
        // ClassCastException if the found view is of another class, while an absent id just yields
        // null.
        lineLeft = left.findViewById(R.id.line);
        tvTitleLeft = (TextView) left.findViewById(R.id.tv_title);
        rlDiscountLeft = (RelativeLayout) left.findViewById(R.id.rl_discount);
        tvDiscountLeft = (TextView) left.findViewById(R.id.tv_discount);
        tvTuanDiscountLeft = (TextView) left.findViewById(R.id.tv_tuan_discount);
        sdvDiscountLeft = (SimpleDraweeView) left.findViewById(R.id.sdv_discount);
        tvFavNumLeft = (TextView) left.findViewById(R.id.tv_fav_num);
        tvActivitiesLabelLeft = (TextView) left.findViewById(R.id.tv_activities_label);



        // Mirrors the left block id for id. A field added to one side needs the same lookup on the
        // other so that both halves can be bound alike.
        llDetailRight = (LinearLayout) right.findViewById(R.id.ll_detail);
        flFavRight = (FrameLayout) right.findViewById(R.id.fl_fav_icon_layout);
        ivGoodsImageRight = (SimpleDraweeView) right.findViewById(R.id.iv_goods_image);
        ivFavRight = (ImageView) right.findViewById(R.id.iv_goods_like);
        tvPriceRight = (TextView) right.findViewById(R.id.tv_price);
        llFavRight = (LinearLayout) right.findViewById(R.id.ll_fav);
        lineRight = right.findViewById(R.id.line);
        tvTitleRight = (TextView) right.findViewById(R.id.tv_title);
        rlDiscountRight = (RelativeLayout) right.findViewById(R.id.rl_discount);
        tvDiscountRight = (TextView) right.findViewById(R.id.tv_discount);
        tvTuanDiscountRight = (TextView) right.findViewById(R.id.tv_tuan_discount);
        sdvDiscountRight = (SimpleDraweeView) right.findViewById(R.id.sdv_discount);
        tvFavNumRight = (TextView) right.findViewById(R.id.tv_fav_num);
        tvActivitiesLabelRight = (TextView) right.findViewById(R.id.tv_activities_label);
    }
}
