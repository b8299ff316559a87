/*
 * Inflates feed_cover_image for a list row and exposes its one SimpleDraweeView publicly, leaving
 * image loading to whatever code holds the holder.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class FeedCoverImageViewHolder extends BaseViewHolder {
    public SimpleDraweeView sdvCoverImage;

    public FeedCoverImageViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.feed_cover_image);
        sdvCoverImage = (SimpleDraweeView) itemView.findViewById(R.id.sdv_feed_cover_image);
    }
}
