/*
 * Holds the one title text view of a video detail header, found in itemView after the base
 * constructor takes video_detail_title.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class VideoTitleViewHolder extends BaseViewHolder {

    public TextView tvTitle;

    public VideoTitleViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.video_detail_title);

        tvTitle = (TextView) itemView.findViewById(R.id.tv_video_title);
    }
}
