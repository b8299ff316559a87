/*
 * Wraps R.layout.vh_feed_tags and exposes its FlowLayout, looked up once in the constructor, for
 * outside code to populate.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.ui.widget.FlowLayout;

public class FeedTagsViewHolder extends BaseViewHolder {

    public FlowLayout flowLayout;

    public FeedTagsViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_feed_tags);
        flowLayout = (FlowLayout) itemView.findViewById(R.id.flow_layout);
    }
}
