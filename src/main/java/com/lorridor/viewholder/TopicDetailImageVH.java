/*
 * Caches the three views of an image row in the topic detail list: the image, the layout around it
 * and a click-to-see tip layout. All three are found in itemView once the base constructor has
 * received topic_detail_image_item.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class TopicDetailImageVH extends BaseViewHolder {

    public SimpleDraweeView imageView;
    public RelativeLayout llImage;
    public RelativeLayout clickTip;

    public TopicDetailImageVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.topic_detail_image_item);

        imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_topic_image);
        llImage = (RelativeLayout) itemView.findViewById(R.id.ll_topic_image);
        clickTip = (RelativeLayout) itemView.findViewById(R.id.rl_click_to_see);

    }
}
