/*
 * Holds the views of one cover-style feed row inflated from R.layout.vh_feed_cover: a selection
 * check box, a content area, a cover image with a nightCover image and a play icon, a title, a tag
 * block, source and video duration, a read count and a tip image. Each view is looked up once and
 * kept in a public field. The class binds no data itself, so code outside it fills these fields.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class FeedMoreCoverViewHolder extends BaseViewHolder {

    public CheckBox checkBox;
    public View itemContent;

    public SimpleDraweeView image;
    public ImageView video;
    public SimpleDraweeView nightCover;

    public TextView title;

    public RelativeLayout tagPink;
    public TextView tag;

    public LinearLayout sourceAndTime;
    public TextView source;
    public TextView tvVideoTime;

    public TextView   readCount;
    public SimpleDraweeView tip;


    /**
     * Every lookup reads itemView, so it can only run after the base constructor. findViewById
     * yields null for an id the layout lacks, and a view of another type fails its cast with
     * ClassCastException when the holder is built.
     */
    public FeedMoreCoverViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_feed_cover);
        checkBox = (CheckBox) itemView.findViewById(R.id.cb_item);
        itemContent = itemView.findViewById(R.id.rl_item_content);
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        nightCover = (SimpleDraweeView) itemView.findViewById(R.id.iv_night_cover);
        title = (TextView) itemView.findViewById(R.id.title);
        tagPink = (RelativeLayout) itemView.findViewById(R.id.tag_pink);
        tag = (TextView) itemView.findViewById(R.id.tag);
        sourceAndTime = (LinearLayout) itemView.findViewById(R.id.source_and_time);
        source = (TextView) itemView.findViewById(R.id.tv_source);
        tvVideoTime = (TextView) itemView.findViewById(R.id.tv_video_time);
        readCount = (TextView) itemView.findViewById(R.id.tv_read_count);
        video = (ImageView) itemView.findViewById(R.id.iv_play_video_large);
        tip=(SimpleDraweeView)itemView.findViewById(R.id.cover_tip);
    }
}
