package com.lorridor.viewholder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

import cn.dalvavex.infiniteindicator.indicator.CircleIndicator;

/**
 * The little banner row of a feed: a pager of banner tiles with dots under it.
 */
public class LittleBannerVH extends BaseViewHolder {
    public ViewPager viewPager;
    public CircleIndicator indicator;

    public LittleBannerVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_little_banner);
        viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
        indicator = (CircleIndicator) itemView.findViewById(R.id.indicator);
    }
}
