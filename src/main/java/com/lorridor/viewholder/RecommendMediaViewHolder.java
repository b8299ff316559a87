package com.lorridor.viewholder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

import cn.dalvavex.infiniteindicator.indicator.CircleIndicator;

/**
 * The recommended-authors row of the follow page: a title (shown to signed-out users) or a line
 * above, a pager of authors three a page, and its dots.
 */
public class RecommendMediaViewHolder extends BaseViewHolder {
    public View llRecommendTitle;
    public View upLine;
    public ViewPager viewPager;
    public CircleIndicator indicator;

    public RecommendMediaViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_recommend_media_pager);
        llRecommendTitle = itemView.findViewById(R.id.ll_recommend_title);
        upLine = itemView.findViewById(R.id.up_line);
        viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
        indicator = (CircleIndicator) itemView.findViewById(R.id.indicator);
    }
}
