/*
 * Keeps the single image view of a video row. It is found under the id image in itemView after the
 * base constructor takes vh_video.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class VideoViewHolder extends BaseViewHolder {

    public SimpleDraweeView sdvImage;

    public VideoViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_video);
        sdvImage = (SimpleDraweeView) itemView.findViewById(R.id.image);
    }
}
