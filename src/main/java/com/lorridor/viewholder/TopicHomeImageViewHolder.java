/*
 * Holds the single image view of an image-only topic row, found in itemView once the base
 * constructor has the item_image_vh layout id.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class TopicHomeImageViewHolder extends BaseViewHolder {

    public SimpleDraweeView image;

    public TopicHomeImageViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_image_vh);
        image = (SimpleDraweeView) itemView.findViewById(R.id.iv_image);
    }
}
