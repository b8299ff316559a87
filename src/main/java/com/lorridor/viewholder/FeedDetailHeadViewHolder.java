/*
 * Looks up, once per inflation of feed_detail_head, the views of a feed detail header that can
 * show one of several media layouts. These are a single image with a play icon and count, a grid,
 * a two-image pair with gif markers, or a topic card. All fields are public and are set by outside
 * binding code. reset hides the single, double, grid and gif views so that a rebound row starts
 * with none of them shown.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.ui.widget.MyGridView;

/**
 * Marked deprecated; FeedDetailHeadVH inflates a separate header layout that has only the author
 * and title views.
 */
@Deprecated
public class FeedDetailHeadViewHolder extends BaseViewHolder {
    public SimpleDraweeView headIcon;
    public TextView tvMediaName;
    public TextView tvTIme;
    public TextView tvFollow;
    public TextView tvContent;

    /**
     * single image layout
     */
    public RelativeLayout rlImage;
    public SimpleDraweeView image;
    public LinearLayout llItemCountInSingleImage;
    public TextView tvItemCountInSingle;
    public ImageView ivPlayVideo;

    /**
     * multiple image layout
     */
    public LinearLayout llItemCountInDoubleImage;
    public TextView tvItemCountInDoubleImage;
    public MyGridView gridView;

    /**
     * double image layout
     */
    public RelativeLayout rlDoubleImage;
    public SimpleDraweeView ivLeft;
    public SimpleDraweeView ivRight;
    public RelativeLayout rlLeft;
    public RelativeLayout rlRight;
    /**
     * gif is a TextView, while gifLeft and gifRight are ImageViews for the two halves of the
     * double layout; reset hides all three.
     */
    public TextView gif;
    public ImageView gifLeft;
    public ImageView gifRight;

    /**
     * topic layout
     */
    public LinearLayout llSingleTopic;
    public LinearLayout llItemCountInTopic;
    public SimpleDraweeView topicImage;
    public RelativeLayout rlSingleTopicBkg;
    public TextView topicTitle;
    public TextView topicText;
    public TextView tvItemCountInTopic;
    public ImageView ivPlayVideoSmall;


    /**
     * Each view is looked up once here, so binding does not repeat findViewById; an id missing
     * from the layout leaves its field null.
     */
    public FeedDetailHeadViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.feed_detail_head);
        headIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_head_icon);
        tvMediaName = (TextView) itemView.findViewById(R.id.tv_media_name);
        tvTIme = (TextView) itemView.findViewById(R.id.tv_time);
        tvFollow = (TextView) itemView.findViewById(R.id.tv_follow);
        tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        rlImage = (RelativeLayout) itemView.findViewById(R.id.rl_image);
        image = (SimpleDraweeView) itemView.findViewById(R.id.iv_image);
        ivPlayVideo = (ImageView) itemView.findViewById(R.id.iv_play_video);
        llItemCountInSingleImage = (LinearLayout) itemView.findViewById(R.id.ll_item_count_in_single_image);
        tvItemCountInSingle = (TextView) itemView.findViewById(R.id.tv_item_count_in_single_image);
        llItemCountInDoubleImage = (LinearLayout) itemView.findViewById(R.id.ll_item_count_in_double_image);
        tvItemCountInDoubleImage = (TextView) itemView.findViewById(R.id.tv_item_count_in_double_image);
        gridView = (MyGridView) itemView.findViewById(R.id.grid_view);
        rlDoubleImage = (RelativeLayout) itemView.findViewById(R.id.rl_double_image);
        ivLeft = (SimpleDraweeView) itemView.findViewById(R.id.double_image_left);
        ivRight = (SimpleDraweeView) itemView.findViewById(R.id.double_image_right);
        gif = (TextView) itemView.findViewById(R.id.tv_gif);
        gifLeft = (ImageView) itemView.findViewById(R.id.iv_gif_left);
        gifRight = (ImageView) itemView.findViewById(R.id.iv_gif_right);
        rlLeft = (RelativeLayout) itemView.findViewById(R.id.rl_left);
        rlRight = (RelativeLayout) itemView.findViewById(R.id.rl_right);
        llSingleTopic = (LinearLayout) itemView.findViewById(R.id.ll_single_topic);
        llItemCountInTopic = (LinearLayout) itemView.findViewById(R.id.ll_item_count_in_topic);
        topicImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_single_topic_image);
        topicTitle = (TextView) itemView.findViewById(R.id.tv_topic_title);
        topicText = (TextView) itemView.findViewById(R.id.tv_topic_text);
        tvItemCountInTopic = (TextView) itemView.findViewById(R.id.tv_item_count_in_topic);
        llItemCountInTopic = (LinearLayout) itemView.findViewById(R.id.ll_item_count_in_topic);
        tvItemCountInTopic = (TextView) itemView.findViewById(R.id.tv_item_count_in_topic);
        llItemCountInTopic = (LinearLayout) itemView.findViewById(R.id.ll_item_count_in_topic);
        ivPlayVideoSmall = (ImageView) itemView.findViewById(R.id.iv_play_video_small);
        rlSingleTopicBkg = (RelativeLayout) itemView.findViewById(R.id.rl_topic_image_bkg);
    }

    /**
     * Hides only these eight views. rlImage, the topic views, the double-image count and the left
     * and right containers keep whatever visibility they had, so binding code must set those
     * itself each time.
     */
    public void reset() {
        image.setVisibility(View.GONE);
        ivPlayVideo.setVisibility(View.GONE);
        rlDoubleImage.setVisibility(View.GONE);
        llItemCountInSingleImage.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        gif.setVisibility(View.GONE);
        gifLeft.setVisibility(View.GONE);
        gifRight.setVisibility(View.GONE);
    }
}
