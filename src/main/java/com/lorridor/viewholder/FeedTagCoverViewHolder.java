/*
 * Holds a tag-cover feed row from R.layout.vh_feed_tag_cover: a cover image, the ll_cover_info
 * container, and title and description texts. The constructor caches each view once in a public
 * field and binds nothing, so outside code sets their content and visibility.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class FeedTagCoverViewHolder extends BaseViewHolder {

    public SimpleDraweeView image;
    public LinearLayout llCover;
    public TextView      title;
    public TextView      desc;


    public FeedTagCoverViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_feed_tag_cover);
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        llCover = (LinearLayout) itemView.findViewById(R.id.ll_cover_info);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        desc = (TextView) itemView.findViewById(R.id.tv_desc);
    }
}
