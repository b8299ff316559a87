/*
 * Holds the views of one comment row so that a binder can fill them without searching the layout
 * again. The constructor passes the row layout to the base holder and then looks up each child by
 * id once.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class StyleCommentViewHolder extends BaseViewHolder {
    public LinearLayout llReply;
    public RelativeLayout rlcomment;
    public TextView tvUserName;
    public TextView tvReplyName;
    public TextView tvTime;
    public TextView tvCommentContent;
    public SimpleDraweeView ivUserAvatar;

    public StyleCommentViewHolder(Context context, ViewGroup parent) {
        // The lookups below search itemView. If the row layout lacks an id, findViewById returns
        // null, and that field stays null until a caller touches it.
        super(context, parent, R.layout.style_comment_item);
        llReply = (LinearLayout) itemView.findViewById(R.id.ll_reply);
        rlcomment = (RelativeLayout) itemView.findViewById(R.id.rl_comment);
        tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
        tvReplyName = (TextView) itemView.findViewById(R.id.tv_comment_reply_name);
        tvTime = (TextView) itemView.findViewById(R.id.tv_comment_time);
        tvCommentContent = (TextView) itemView.findViewById(R.id.tv_comment_content);
        ivUserAvatar = (SimpleDraweeView)itemView.findViewById(R.id.iv_style_comment_user_avatar);
    }

}
