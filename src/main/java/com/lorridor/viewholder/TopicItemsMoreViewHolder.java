/*
 * Holds a "more items" row: a container plus four image views kept as separate fields, sdv1 to
 * sdv4. All of them are looked up in itemView after the base constructor takes
 * topic_detail_item_more.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class TopicItemsMoreViewHolder extends BaseViewHolder {

    public LinearLayout llItemMore;
    public SimpleDraweeView sdv1;
    public SimpleDraweeView sdv2;
    public SimpleDraweeView sdv3;
    public SimpleDraweeView sdv4;

    public TopicItemsMoreViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.topic_detail_item_more);
        llItemMore = (LinearLayout) itemView.findViewById(R.id.ll_item_more);

        // The four slots are fixed fields rather than a list, so showing a different count means
        // adding an id in the layout and a field here.
        sdv1 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_1);
        sdv2 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_2);
        sdv3 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_3);
        sdv4 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_4);
    }
}
