/*
 * Holds the views of a topic detail row that shows one goods item. It is the single-column
 * counterpart of the double goods holder, with one field per child instead of a Left and Right
 * pair. Every lookup runs once in the constructor, after the base class gets the layout id, so
 * binders reuse the stored references on each bind.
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

public class TopicDetailSingleGoodsVH extends BaseViewHolder {

    public RelativeLayout rlDiscount;
    public SimpleDraweeView sdvDiscount;
    public LinearLayout llDetail;
    public LinearLayout llGoodsItem;
    public FrameLayout flFav;
    public SimpleDraweeView ivGoodsImage;
    public ImageView ivFav;
    public TextView tvPrice;
    public LinearLayout llFav;
    public View line;
    public TextView tvDiscount;
    public TextView tvTuanDiscount;
    public TextView tvTitle;
    public TextView tvFavNum;
    public TextView tvActivitiesLabel;

    public TopicDetailSingleGoodsVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.topic_goods_item_single);
        // Here every id is searched in the whole itemView, since there is only one goods block. A
        // missing id leaves its field null rather than failing at this point.
        rlDiscount = (RelativeLayout) itemView.findViewById(R.id.rl_discount);
        sdvDiscount = (SimpleDraweeView) itemView.findViewById(R.id.sdv_discount);
        llDetail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
        llGoodsItem = (LinearLayout) itemView.findViewById(R.id.ll_goods_item);
        flFav = (FrameLayout) itemView.findViewById(R.id.fl_fav_icon_layout);
        ivGoodsImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_goods_image);
        ivFav = (ImageView) itemView.findViewById(R.id.iv_goods_like);
        tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
        llFav = (LinearLayout) itemView.findViewById(R.id.ll_fav);
        // line is stored as an uncast View, so only View methods are available on it without a
        // cast.
        line = itemView.findViewById(R.id.line);
        tvDiscount = (TextView) itemView.findViewById(R.id.tv_discount);
        tvTuanDiscount = (TextView) itemView.findViewById(R.id.tv_tuan_discount);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvFavNum = (TextView) itemView.findViewById(R.id.tv_fav_num);
        tvActivitiesLabel = (TextView) itemView.findViewById(R.id.tv_activities_label);
    }
}
