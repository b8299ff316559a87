/*
 * Holds the views of one goods card: the image, title, price, favourite controls and discount
 * badges. The constructor passes goods_info to the base class, then resolves every field from
 * itemView once, so binders only touch the public references. Field names do not always follow the
 * ids; for example, image reads iv_goods_image and llWallItem reads ll_goods_info.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.ui.widget.BgTextView;

public class WallItemViewHolder extends BaseViewHolder {

    /**
     * Badge views: a discount image, its container, an icon image and two discount text views,
     * followed by the main card content.
     */
    public SimpleDraweeView sdvDiscount;
    public RelativeLayout rlDiscount;
    public ImageView ivTmall;
    public TextView tvDiscount;
    public TextView tvTuanDiscount;

    public SimpleDraweeView image;
    public LinearLayout llWallItem;
    public LinearLayout llFav;
    public FrameLayout flFavImage;
    public ImageView ivFav;
    /**
     * tvWallTitle is typed as the app's BgTextView, so the view found for tv_goods_title must be
     * that class or this cast throws.
     */
    public BgTextView tvWallTitle;
    public TextView tvPrice;
    public TextView tvFavNum;

    public WallItemViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.goods_info);

        sdvDiscount = (SimpleDraweeView) itemView.findViewById(R.id.sdv_discount);
        rlDiscount = (RelativeLayout) itemView.findViewById(R.id.rl_discount);
        ivTmall = (ImageView) itemView.findViewById(R.id.iv_tmall_icon);
        tvDiscount = (TextView) itemView.findViewById(R.id.tv_discount);
        tvTuanDiscount = (TextView) itemView.findViewById(R.id.tv_tuan_discount);
        image = (SimpleDraweeView) itemView.findViewById(R.id.iv_goods_image);
        llWallItem = (LinearLayout) itemView.findViewById(R.id.ll_goods_info);
        llFav = (LinearLayout) itemView.findViewById(R.id.ll_fav);
        flFavImage = (FrameLayout) itemView.findViewById(R.id.fl_fav_icon_layout);
        ivFav = (ImageView) itemView.findViewById(R.id.iv_goods_like);
        tvWallTitle = (BgTextView) itemView.findViewById(R.id.tv_goods_title);
        tvPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
        tvFavNum = (TextView) itemView.findViewById(R.id.tv_fav_num);

    }
}
