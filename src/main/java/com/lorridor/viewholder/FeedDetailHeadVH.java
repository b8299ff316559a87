/*
 * Holds the views of a feed detail header row inflated from vh_feed_detail_head: avatar, role
 * badge, media name, time, follow button and title. It only looks them up, once, in the
 * constructor. All fields are public and are filled and wired by the code that binds the row,
 * since the holder has no bind method.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class FeedDetailHeadVH extends BaseViewHolder {
    public SimpleDraweeView headIcon;
    public ImageView ivMediaRole;
    public TextView tvMediaName;
    public TextView tvTime;
    public TextView tvFollow;
    public TextView tvTitle;

    public FeedDetailHeadVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_feed_detail_head);
        headIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_head_icon);
        ivMediaRole = (ImageView) itemView.findViewById(R.id.iv_media_role);
        tvMediaName = (TextView) itemView.findViewById(R.id.tv_media_name);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        tvFollow = (TextView) itemView.findViewById(R.id.tv_follow);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
    }
}
