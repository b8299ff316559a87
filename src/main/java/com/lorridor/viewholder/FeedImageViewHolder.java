/*
 * Holds the views of an image feed row inflated from item_home_feed_image. These are the author
 * avatar and role badge, a LabelTextView title, the main image with gif, video and count overlays,
 * shopping-cart, comment and read counters, and selection controls. The constructor only looks
 * each view up once. All fields are public, and every binding, visibility and click decision is
 * made by the code that uses the holder.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.ui.widget.LabelTextView;

public class FeedImageViewHolder extends BaseViewHolder {
    public ImageView ivMediaRole;
    public SimpleDraweeView sdvAvatar;
    public LabelTextView title;

    public ImageView ivGif;
    public ImageView ivShopCar;
    public ImageView ivPlayVideoLarge;
    public SimpleDraweeView image;
    public TextView imageCount;

    public TextView tvShopCartCount;
    public TextView tvVideoTime;
    public LinearLayout llShopCar;

    /**
     * Uses the same cb_item and ll_item_content ids as FeedHistoryTimeViewHolder, so both row
     * kinds expose a checkBox and llItemContent under the same names.
     */
    public CheckBox checkBox;
    public LinearLayout llItemContent;

    public SimpleDraweeView nightCover;
    public TextView res;
    public RelativeLayout rlLabelView;
    public RelativeLayout rlTopicContent;
    public TextView tvCommentCount;
    public TextView tvReadCount;
    public SimpleDraweeView tip;

    /**
     * Lookup order differs from field order, but each of the twenty fields is assigned exactly
     * once from its own id.
     */
    public FeedImageViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_home_feed_image);
        ivMediaRole = (ImageView) itemView.findViewById(R.id.iv_media_role);
        sdvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_avatar);
        title = (LabelTextView) itemView.findViewById(R.id.tv_title);
        checkBox = (CheckBox) itemView.findViewById(R.id.cb_item);
        llItemContent = ((LinearLayout) itemView.findViewById(R.id.ll_item_content));

        res = (TextView) itemView.findViewById(R.id.tv_topic_res);
        tvShopCartCount = (TextView) itemView.findViewById(R.id.tv_shopping_cart_count);
        nightCover = (SimpleDraweeView) itemView.findViewById(R.id.iv_night_cover);
        tvCommentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
        llShopCar = (LinearLayout) itemView.findViewById(R.id.ll_shop_car);
        ivPlayVideoLarge = (ImageView) itemView.findViewById(R.id.iv_play_video_large);
        imageCount = ((TextView) itemView.findViewById(R.id.tv_image_count));
        ivShopCar = (ImageView) itemView.findViewById(R.id.iv_shop_car);
        rlLabelView = (RelativeLayout) itemView.findViewById(R.id.rl_label_view);
        rlTopicContent = (RelativeLayout) itemView.findViewById(R.id.rl_content);
        image = (SimpleDraweeView) itemView.findViewById(R.id.iv_image);
        ivGif = (ImageView) itemView.findViewById(R.id.iv_gif);
        tvReadCount = (TextView) itemView.findViewById(R.id.tv_read_count);
        tvVideoTime = (TextView) itemView.findViewById(R.id.tv_video_time);
        tip = (SimpleDraweeView) itemView.findViewById(R.id.image_tip);
    }
}
