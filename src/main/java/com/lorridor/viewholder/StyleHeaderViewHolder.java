/*
 * Caches the views of a style_detail_header row once, after the base constructor sets itemView.
 * Binding code can then fill the description and counts and attach favourite and share clicks
 * through the public fields. A missing id leaves its field null, and a mismatched view type fails
 * its cast.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.ui.widget.StyleDetailItemIndicator;

/**
 * Second row of a style's page: description, favourite star and count, share, comment count and
 * the strip of goods groups.
 */
public class StyleHeaderViewHolder extends BaseViewHolder {
    public TextView tvDesc;
    public LinearLayout llFav;
    public FrameLayout flFavContainer;
    public ImageView ivFav;
    public TextView tvFavNum;
    public LinearLayout llShare;
    public TextView tvCommentNum;
    public StyleDetailItemIndicator itemIndicator;

    public StyleHeaderViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.style_detail_header);
        tvDesc = (TextView) itemView.findViewById(R.id.tv_style_desc);
        llFav = (LinearLayout) itemView.findViewById(R.id.ll_fav);
        // ll_fav, fl_fav_icon_layout, iv_goods_like and tv_fav_num are the same ids StyleItemVH
        // looks up in its own layout. Renaming one in either layout breaks the lookup only in that
        // holder.
        flFavContainer = (FrameLayout) itemView.findViewById(R.id.fl_fav_icon_layout);
        ivFav = (ImageView) itemView.findViewById(R.id.iv_goods_like);
        tvFavNum = (TextView) itemView.findViewById(R.id.tv_fav_num);
        llShare = (LinearLayout) itemView.findViewById(R.id.ll_share);
        tvCommentNum = (TextView) itemView.findViewById(R.id.tv_comment_num);
        itemIndicator = (StyleDetailItemIndicator) itemView.findViewById(R.id.style_item_indicator);
    }
}
