package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * A row of a feed that scrolls sideways: tag chips or horizontal banner tiles, added into ll.
 */
public class TagBannerViewHolder extends BaseViewHolder {
    public LinearLayout ll;

    public TagBannerViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_tag_banner);
        ll = (LinearLayout) itemView.findViewById(R.id.ll);
    }
}
