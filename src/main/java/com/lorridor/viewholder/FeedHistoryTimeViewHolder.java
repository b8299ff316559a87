/*
 * Holds a history list row inflated from item_feed_history_time: a time label, a CheckBox and the
 * content LinearLayout. It only looks the views up; text, checking and selection are handled by
 * whoever binds the row through the public fields.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class FeedHistoryTimeViewHolder extends BaseViewHolder {
    public TextView tvHistoryTime;
    public CheckBox checkBox;
    public LinearLayout llItemContent;

    public FeedHistoryTimeViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_feed_history_time);
        tvHistoryTime = ((TextView) itemView.findViewById(R.id.tv_feed_history_time));
        checkBox = ((CheckBox) itemView.findViewById(R.id.cb_item));
        llItemContent = ((LinearLayout) itemView.findViewById(R.id.ll_item_content));
    }
}
