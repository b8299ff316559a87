/*
 * Holds the views of a home-feed topic post from R.layout.item_home_feed, which has several
 * alternative blocks: a single topic, a single image, a double image and a grid. Each block has
 * its own item-count badge, and there are small and large play icons and gif markers. The
 * constructor caches every view once in a public field. reset hides all blocks, badges and markers
 * and clears topicText, so binding can start blank and show only what the current post needs.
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
import com.lorridor.ui.textviewspan.RichTextView;
import com.lorridor.ui.widget.MyGridView;

/**
 * 首页 话题 的帖子
 *
 */

public class FeedViewHolder extends BaseViewHolder {

    /**
     * Item-count badges come in three copies, one each for the double-image, single-image and
     * topic blocks. reset hides all three containers, but the TextViews inside keep their last
     * text.
     */
    public LinearLayout      llItemCountInDoubleImage;
    public TextView          tvItemCountInDoubleImage;//两个图片 右下角的商品个数
    public RelativeLayout    rlSingleImage;
    public LinearLayout      llItemCountInSingleImage;
    public TextView          tvItemCountInSingleImage;//单个图片 右下角的商品个数
    public RichTextView         title;
    public TextView             res;
    public SimpleDraweeView     coverImage;
    public SimpleDraweeView     topicImage;
    public MyGridView           gridView;
    public LinearLayout         llSingleTopic;
    public TextView             topicTitle;
    public TextView             topicText;
    public TextView             tvCommentCount;
    public LinearLayout         llComment;
    public TextView             tvItemCountInTopic;
    public LinearLayout llItemCountInTopic;
    public RelativeLayout   rlSingleTopicBkg;
    /**
     * Small and large play icons, both hidden by reset.
     */
    public ImageView        ivPlayVideoSmall;
    public ImageView        ivPlayVideoLarge;
    /**
     * The favourite count, icon and their FrameLayout are never touched by reset, so they keep
     * whatever the previous bind set.
     */
    public TextView         tvFavCount;
    public ImageView        ivFav;
    public FrameLayout      frameLayout;

    /**
     * The double-image block holds two drawee views, each inside its own RelativeLayout (rlLeft,
     * rlRight) with its own gif marker.
     */
    public RelativeLayout   rlDoubleImage;
    public SimpleDraweeView ivLeft;
    public SimpleDraweeView ivRight;

    public RelativeLayout rlTopicContent;
    public RelativeLayout rlLeft;
    public RelativeLayout rlRight;

    /**
     * Gif markers for the single image and for the left and right double images, all hidden by
     * reset.
     */
    public ImageView gif;
    public ImageView gifLeft;
    public ImageView gifRight;


    /**
     * The lookups read itemView, so they follow the base constructor. A missing id yields null,
     * and a wrong widget type fails the cast when the holder is created.
     */
    public FeedViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_home_feed);

        llItemCountInDoubleImage=(LinearLayout)itemView.findViewById(R.id.ll_item_count_in_double_image);
        tvItemCountInDoubleImage=(TextView)itemView.findViewById(R.id.tv_item_count_in_double_image);
        rlSingleImage = (RelativeLayout) itemView.findViewById(R.id.rl_single_image);
        llItemCountInSingleImage=(LinearLayout)itemView.findViewById(R.id.ll_item_count_in_single_image);
        tvItemCountInSingleImage=(TextView)itemView.findViewById(R.id.tv_item_count_in_single_image);
        title = (RichTextView) itemView.findViewById(R.id.tv_title);
        res = (TextView) itemView.findViewById(R.id.tv_topic_res);
        coverImage=(SimpleDraweeView)itemView.findViewById(R.id.iv_cover_image);
        topicImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_single_topic_image);
        gridView = (MyGridView) itemView.findViewById(R.id.grid_view);
        llSingleTopic = (LinearLayout) itemView.findViewById(R.id.ll_single_topic);
        topicTitle=(TextView)itemView.findViewById(R.id.tv_topic_title);
        topicText=(TextView)itemView.findViewById(R.id.tv_topic_text);
        tvCommentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
        llComment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
        tvItemCountInTopic=(TextView)itemView.findViewById(R.id.tv_item_count_in_topic);
        llItemCountInTopic=(LinearLayout)itemView.findViewById(R.id.ll_item_count_in_topic);
        rlSingleTopicBkg=(RelativeLayout)itemView.findViewById(R.id.rl_topic_image_bkg);
        ivPlayVideoSmall=(ImageView)itemView.findViewById(R.id.iv_play_video_small);
        ivPlayVideoLarge=(ImageView)itemView.findViewById(R.id.iv_play_video_large);
        tvFavCount=(TextView)itemView.findViewById(R.id.tv_fav_count);
        ivFav=(ImageView)itemView.findViewById(R.id.iv_fav);
        frameLayout=(FrameLayout)itemView.findViewById(R.id.fl_fav_icon_layout);
        rlDoubleImage = (RelativeLayout) itemView.findViewById(R.id.rl_double_image);
        ivLeft = (SimpleDraweeView) itemView.findViewById(R.id.double_image_left);
        ivRight = (SimpleDraweeView) itemView.findViewById(R.id.double_image_right);
        rlTopicContent = (RelativeLayout) itemView.findViewById(R.id.rl_content);
        gif = (ImageView) itemView.findViewById(R.id.iv_gif);
        gifLeft = (ImageView) itemView.findViewById(R.id.iv_gif_left);
        gifRight = (ImageView) itemView.findViewById(R.id.iv_gif_right);
        rlLeft = (RelativeLayout) itemView.findViewById(R.id.rl_left);
        rlRight = (RelativeLayout) itemView.findViewById(R.id.rl_right);
    }


    /**
     * Hides each alternative block, both play icons, all three item-count badges and all three gif
     * markers. Title, res, the cover and topic images, the comment row and the favourite views are
     * left as they are, so binding after reset must set them for each post.
     */
    public void reset(){
        llSingleTopic.setVisibility(View.GONE);
        rlSingleImage.setVisibility(View.GONE);
        rlDoubleImage.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        ivPlayVideoLarge.setVisibility(View.GONE);
        ivPlayVideoSmall.setVisibility(View.GONE);

        llItemCountInTopic.setVisibility(View.GONE);
        llItemCountInSingleImage.setVisibility(View.GONE);
        llItemCountInDoubleImage.setVisibility(View.GONE);

        gif.setVisibility(View.GONE);
        gifLeft.setVisibility(View.GONE);
        gifRight.setVisibility(View.GONE);

        // Only topicText is cleared; topicTitle keeps its previous string.
        topicText.setText("");
    }
}
