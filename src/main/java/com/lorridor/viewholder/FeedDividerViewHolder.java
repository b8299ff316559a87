/*
 * Holds the views of a section title row with dividers, inflated from
 * feed_detail_title_with_divider: title, count, see-all text, container rl, and gray and white
 * dividers. It only finds them; callers set text, visibility and clicks through the public fields.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class FeedDividerViewHolder extends BaseViewHolder {
    public TextView title;
    public TextView count;
    public TextView seeAll;
    public RelativeLayout rl;
    public View dividerGray;
    public View dividerWhite;

    public FeedDividerViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.feed_detail_title_with_divider);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        count = (TextView) itemView.findViewById(R.id.tv_count);
        seeAll = (TextView) itemView.findViewById(R.id.tv_see_all);
        rl = (RelativeLayout) itemView.findViewById(R.id.rl);
        dividerGray = itemView.findViewById(R.id.divider_gray);
        dividerWhite = itemView.findViewById(R.id.divider_white);
    }
}
