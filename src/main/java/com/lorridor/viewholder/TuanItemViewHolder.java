/*
 * Holds the views of a list item: the main image, a label image, a join count, a countdown, the
 * title, the price, the original price and a reduce text. Each is found once in itemView after the
 * base constructor takes tuan_item.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.ui.widget.TimeCountDownView;

public class TuanItemViewHolder extends BaseViewHolder {


    public SimpleDraweeView sdvImage;

    public SimpleDraweeView sdvLabel;
    public TextView tvJionNum;
    public TimeCountDownView tvTime;
    public TextView tvTitle;
    public TextView tvPrice;
    public TextView tvOriginPrice;
    public TextView tvReduce;

    public TuanItemViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.tuan_item);
        sdvImage = (SimpleDraweeView) itemView.findViewById(R.id.sdv_image);
        sdvLabel = (SimpleDraweeView) itemView.findViewById(R.id.sdv_label);
        tvJionNum = (TextView) itemView.findViewById(R.id.tv_tuan_join_num);
        // tvTime must resolve to a TimeCountDownView. A view of another class under tv_time throws
        // ClassCastException here, while an absent id leaves the field null.
        tvTime = (TimeCountDownView) itemView.findViewById(R.id.tv_time);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
        tvOriginPrice = (TextView) itemView.findViewById(R.id.tv_goods_origin_price);
        tvReduce = (TextView) itemView.findViewById(R.id.tv_reduce);

    }
}
