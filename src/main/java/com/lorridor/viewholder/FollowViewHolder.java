/*
 * Holds one follow-list row from R.layout.item_follow: avatar, name, article count, description
 * and a follow text view. The constructor looks each view up once into a public field and binds
 * nothing, leaving content and click handling to outside code.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class FollowViewHolder extends BaseViewHolder {

    public SimpleDraweeView sdvAvatar;
    public TextView         tvName;
    public TextView         tvArticleCount;
    public TextView         tvDesc;
    public TextView         tvFollow;

    public FollowViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_follow);

        sdvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvArticleCount = (TextView) itemView.findViewById(R.id.tv_article_count);
        tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        tvFollow = (TextView) itemView.findViewById(R.id.tv_follow);

    }


}
