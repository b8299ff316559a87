/*
 * Stores the views of one topic list row: the cover image, a label area, favourite controls,
 * comment, read and favourite counts, and the title text views. The constructor resolves each
 * field against itemView after the base constructor gets topic_list_item. Callers then read the
 * public fields directly when binding.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class TopicItemViewHolder extends BaseViewHolder {

    public SimpleDraweeView ivTopicImage;
    public RelativeLayout rlTopicLabel;
    public FrameLayout flFav;
    public TextView tvCommentNum;
    public TextView tvTopicReadCount;
    public TextView tvTopicTitle;
    public View border;
    public LinearLayout llFav;
    public TextView tvTopicTitleBody;
    public TextView tvTopicTitleEnd;
    public TextView tvFavNum;

    public TopicItemViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.topic_list_item);

        ivTopicImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_topic_image);
        rlTopicLabel = (RelativeLayout) itemView.findViewById(R.id.rl_topic_label);
        flFav = (FrameLayout) itemView.findViewById(R.id.fl_fav_icon_layout);
        tvCommentNum = (TextView) itemView.findViewById(R.id.tv_comment_num);
        tvTopicReadCount = (TextView) itemView.findViewById(R.id.tv_topic_read_count);
        tvTopicTitle = (TextView) itemView.findViewById(R.id.tv_topic_title);
        // border stays an uncast View, so its lookup cannot fail on a cast whatever view class
        // carries that id.
        border = itemView.findViewById(R.id.border);
        // The field name and the id differ here: tvTopicTitleBody is read from
        // tv_topic_title_with_tag. It sits next to the separate plain-title view and title-end
        // view.
        tvTopicTitleBody = (TextView) itemView.findViewById(R.id.tv_topic_title_with_tag);
        tvTopicTitleEnd = (TextView) itemView.findViewById(R.id.tv_topic_title_end);
        tvFavNum = (TextView) itemView.findViewById(R.id.tv_fav_num);


    }
}
