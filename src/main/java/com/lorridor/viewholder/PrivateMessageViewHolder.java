package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * One row of a conversation or notification list: avatar with role badge, name, time, the message
 * text and the unread count. The layout is the caller's (chat list or system notifications).
 */
public class PrivateMessageViewHolder extends BaseViewHolder {
    public SimpleDraweeView sdvAvatar;
    public ImageView ivMediaRole;
    public TextView tvName;
    public TextView tvTime;
    public TextView tvMsgContent;
    public TextView tvMsgCount;

    public PrivateMessageViewHolder(Context context, ViewGroup parent, int layoutResId) {
        super(context, parent, layoutResId);
        sdvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
        ivMediaRole = (ImageView) itemView.findViewById(R.id.iv_media_role);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        tvMsgContent = (TextView) itemView.findViewById(R.id.tv_msg_content);
        tvMsgCount = (TextView) itemView.findViewById(R.id.tv_msg_count);
    }
}
