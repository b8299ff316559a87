package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;

/**
 * First row of a style's page: the carousel of the style's pictures.
 */
public class StyleBannerView extends BaseViewHolder {
    public InfiniteIndicatorLayout banner;

    public StyleBannerView(Context context, ViewGroup parent) {
        super(context, parent, R.layout.style_detail_banner);
        banner = (InfiniteIndicatorLayout) itemView.findViewById(R.id.style_banner);
    }
}
