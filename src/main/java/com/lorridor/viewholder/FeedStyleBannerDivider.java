/*
 * Inflates R.layout.vh_feed_style_banner_divider as a feed row and looks up no child views, so it
 * exposes no fields.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * 首页feed广告分割线
 */

public class FeedStyleBannerDivider extends BaseViewHolder {

    public FeedStyleBannerDivider(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_feed_style_banner_divider);
    }
}
