package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * One message of a private chat: the time label, then either the other user's side (avatar and
 * text on the left) or the owner's side (text, sending wheel or failure mark, avatar on the right).
 */
public class PrivateMsgDetailViewHolder extends BaseViewHolder {
    public TextView tvTime;
    public LinearLayout llOtherUserLayout;
    public SimpleDraweeView sdvOtherUserAvatar;
    public TextView tvUserContent;
    public RelativeLayout rlOwnerLayout;
    public SimpleDraweeView sdvOwnerAvatar;
    public TextView tvOwnerContent;
    public ProgressBar progressBar;
    public ImageView ivSendFailure;

    public PrivateMsgDetailViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.recycle_item_private_msg_detail);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        llOtherUserLayout = (LinearLayout) itemView.findViewById(R.id.ll_other_user_layout);
        sdvOtherUserAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_other_user_avatar);
        tvUserContent = (TextView) itemView.findViewById(R.id.tv_user_content);
        rlOwnerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_owner_layout);
        sdvOwnerAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_owner_avatar);
        tvOwnerContent = (TextView) itemView.findViewById(R.id.tv_owner_content);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_sending);
        ivSendFailure = (ImageView) itemView.findViewById(R.id.iv_send_failure);
    }
}
