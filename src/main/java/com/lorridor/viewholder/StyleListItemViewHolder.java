/*
 * Holds the views of one style list row: the description, an image gallery, like and comment
 * counters, a share button and previews of two comments with avatars. The constructor passes the
 * row layout to the base holder and looks up each child by id once. Callers then bind data
 * straight into these public fields.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.ui.widget.ImageGallery;
import com.lorridor.ui.widget.SelfLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class StyleListItemViewHolder extends BaseViewHolder {
    /**
     * Each holder starts with its own empty list. Nothing here fills the list, so it is empty
     * until a caller adds entries.
     */
    public List<String> styleItemImages = new ArrayList<String>();
    public SelfLinearLayout selfLinearLayout;
    public TextView tvCommentNum;
    public TextView tvDesc;
    public ImageGallery imageGallery;
    public TextView tvFavNum;
    public LinearLayout llShare;
    public TextView tvFirstCommentContent;
    public TextView tvSecondCommentContent;
    public LinearLayout llFav;
    public LinearLayout llComment;
    public RelativeLayout rlComment;
    public FrameLayout flFavContainer;
    public ImageView ivStyleFav;
    public SimpleDraweeView ivFirstCommentAvatar;
    public SimpleDraweeView ivSecondCommentAvatar;

    public StyleListItemViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.style_list_item);
        // Each cast expects the layout to declare that exact view class. A view of another class
        // under the id throws ClassCastException when the holder is built.
        selfLinearLayout = (SelfLinearLayout) itemView.findViewById(R.id.ll_self_layout);
        tvCommentNum = (TextView) itemView.findViewById(R.id.tv_comment_num);
        tvDesc = (TextView) itemView.findViewById(R.id.tv_style_desc);
        imageGallery = (ImageGallery) itemView.findViewById(R.id.image_gallery);

        tvFavNum = (TextView) itemView.findViewById(R.id.tv_fav_num);
        llShare = (LinearLayout) itemView.findViewById(R.id.ll_share);
        tvFirstCommentContent = (TextView) itemView.findViewById(R.id.tv_first_comment_content);
        tvSecondCommentContent = (TextView) itemView.findViewById(R.id.tv_second_comment_content);
        llFav = (LinearLayout) itemView.findViewById(R.id.ll_fav);
        llComment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
        // This field takes the view with id lv_comment. It is not the view with id ll_comment,
        // which goes into llComment.
        rlComment = (RelativeLayout) itemView.findViewById(R.id.lv_comment);
        // The like area is split three ways: a container, its icon and the row of the count.
        flFavContainer = (FrameLayout) itemView.findViewById(R.id.fl_fav_icon_layout);
        ivStyleFav = (ImageView)itemView.findViewById(R.id.iv_style_fav);
        ivFirstCommentAvatar = (SimpleDraweeView)itemView.findViewById(R.id.iv_first_comment_avatar);
        ivSecondCommentAvatar = (SimpleDraweeView)itemView.findViewById(R.id.iv_second_comment_avatar);
    }

}
