/*
 * Caches the image, title, res and read-count views for a video row. Its field names and view ids
 * match the cover holder's, and only the layout passed to the base constructor, item_video_vh,
 * differs.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class TopicHomeVideoViewHolder extends BaseViewHolder {

    public SimpleDraweeView image;
    public TextView title;
    public TextView res;
    public TextView readCount;

    public TopicHomeVideoViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_video_vh);
        image = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover_image);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        res = (TextView) itemView.findViewById(R.id.tv_topic_res);
        readCount = (TextView) itemView.findViewById(R.id.tv_topic_read_count);
    }
}
