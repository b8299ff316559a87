package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * One comment row: the writer's avatar, role badge, name, time and text, and the comment it
 * answers (name and text) when it is a reply.
 */
public class CommentViewHolder extends BaseViewHolder {
    public RelativeLayout rlcomment;
    public SimpleDraweeView headIcon;
    public ImageView ivMediaRole;
    public TextView tvUserName;
    public TextView tvTime;
    public TextView tvContent;
    public LinearLayout llReply;
    public TextView tvReplyName;
    public TextView tvReplyContent;
    /** The reply row and name again, under the names FeedDetailAdapter binds. */
    public LinearLayout llRelay;
    public TextView tvRelayName;

    public CommentViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_comment);
        rlcomment = (RelativeLayout) itemView.findViewById(R.id.rl_comment);
        headIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_head_icon);
        ivMediaRole = (ImageView) itemView.findViewById(R.id.iv_media_role);
        tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        llReply = (LinearLayout) itemView.findViewById(R.id.ll_reply);
        tvReplyName = (TextView) itemView.findViewById(R.id.tv_reply_name);
        tvReplyContent = (TextView) itemView.findViewById(R.id.tv_reply_content);
        llRelay = llReply;
        tvRelayName = tvReplyName;
    }
}
