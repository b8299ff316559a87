/*
 * Caches the views of one theme_reply_item row once, after the base constructor sets itemView, so
 * a reply list binds author, floor, time, text, picture and likes through public fields. The ids
 * all carry a reply prefix, while the field names drop it. Search by id when the layout changes.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * One reply of a theme: author's avatar and name, floor, time, text, an optional picture, the
 * like heart with its count and the "more" button (delete or report).
 */
public class ThemeReplyViewHolder extends BaseViewHolder {
    public SimpleDraweeView sdvAvatar;
    public TextView tvUsername;
    public TextView tvFloor;
    public TextView tvTime;
    public TextView tvText;
    public SimpleDraweeView sdvImage;
    public ImageView ivZan;
    public TextView tvThumbsCount;
    public ImageView ivMore;

    public ThemeReplyViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.theme_reply_item);
        sdvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_reply_avatar);
        tvUsername = (TextView) itemView.findViewById(R.id.tv_reply_user_name);
        tvFloor = (TextView) itemView.findViewById(R.id.tv_reply_floor);
        tvTime = (TextView) itemView.findViewById(R.id.tv_reply_time);
        tvText = (TextView) itemView.findViewById(R.id.tv_reply_text);
        sdvImage = (SimpleDraweeView) itemView.findViewById(R.id.sdv_reply_image);
        // ivZan is the like heart and tvThumbsCount its count; ivMore opens the delete-or-report
        // choice.
        ivZan = (ImageView) itemView.findViewById(R.id.iv_reply_zan);
        tvThumbsCount = (TextView) itemView.findViewById(R.id.tv_reply_thumbs_count);
        ivMore = (ImageView) itemView.findViewById(R.id.iv_reply_more);
    }
}
