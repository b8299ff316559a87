/*
 * Wraps the vh_slide_banner row and caches its InfiniteIndicatorLayout as banner. It is found once
 * by id after the base class sets itemView, so binding code can hand it pictures directly.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;

/**
 * The slide banner row of a feed: a carousel of pictures.
 */
public class SlideBannerViewHolder extends BaseViewHolder {
    public InfiniteIndicatorLayout banner;

    public SlideBannerViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_slide_banner);
        banner = (InfiniteIndicatorLayout) itemView.findViewById(R.id.infinite_banner);
    }
}
