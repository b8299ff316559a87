/*
 * Has the same six public views and ids as FeedDividerViewHolder but is inflated from
 * feed_detail_title_with_divider_without_bottom_padding. The two holders differ only in layout
 * resource, so binding code can treat both alike by field name.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class FeedDividerWithoutViewHolder extends BaseViewHolder {
    public TextView title;
    public TextView count;
    public TextView seeAll;
    public RelativeLayout rl;
    public View dividerGray;
    public View dividerWhite;

    public FeedDividerWithoutViewHolder(Context context, ViewGroup parent) {
        // The layout must declare all six ids; any missing one leaves its field null.
        super(context, parent, R.layout.feed_detail_title_with_divider_without_bottom_padding);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        count = (TextView) itemView.findViewById(R.id.tv_count);
        seeAll = (TextView) itemView.findViewById(R.id.tv_see_all);
        rl = (RelativeLayout) itemView.findViewById(R.id.rl);
        dividerGray = itemView.findViewById(R.id.divider_gray);
        dividerWhite = itemView.findViewById(R.id.divider_white);
    }
}
