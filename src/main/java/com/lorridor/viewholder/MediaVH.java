/*
 * Holds one media row from R.layout.vh_media: a role badge, avatar, name, recommendation reason,
 * description, a follow text view and three count texts for articles, followers and likes. Each
 * view is looked up once in the constructor and kept in a public field. The class binds no data,
 * so outside code sets text, images and visibility, including the badge image.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class MediaVH extends BaseViewHolder {

    public ImageView        ivMediaRole;
    public SimpleDraweeView avatar;
    public TextView         tvName;
    public TextView         tvRecommendReason;
    public TextView         tvDesc;
    public TextView         follow;
    public TextView         tvArticleCount;
    public TextView         tvFollowerCount;
    public TextView         tvLikeCount;

    /**
     * The base constructor receives the layout, and the lookups below read itemView, so they must
     * come after it. A missing id leaves the field null.
     */
    public MediaVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_media);
        ivMediaRole = (ImageView) itemView.findViewById(R.id.iv_media_role);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvRecommendReason = (TextView) itemView.findViewById(R.id.tv_recommend_reason);
        tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        follow = (TextView) itemView.findViewById(R.id.tv_follow);
        tvArticleCount = (TextView) itemView.findViewById(R.id.tv_article_count);
        tvFollowerCount = (TextView) itemView.findViewById(R.id.tv_follower_count);
        tvLikeCount = (TextView) itemView.findViewById(R.id.tv_like_count);

    }
}
