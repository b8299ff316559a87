/*
 * Caches the cover image, title, res and read-count views of a topic cover row. They are looked up
 * once in itemView after the base constructor takes item_cover_vh. The fields and ids are the same
 * as in the video holder; only the layout differs.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class TopicHomeCoverViewHolder extends BaseViewHolder {

    public SimpleDraweeView image;
    public TextView title;
    public TextView res;
    public TextView readCount;


    public TopicHomeCoverViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_cover_vh);
        image = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover_image);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        res = (TextView) itemView.findViewById(R.id.tv_topic_res);
        readCount = (TextView) itemView.findViewById(R.id.tv_topic_read_count);
    }
}
