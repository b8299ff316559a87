/*
 * Holds the image, title and price views of one related-item row inflated from
 * R.layout.feed_detail_related. Each is looked up once in the constructor and left public for
 * outside code to fill, because the class binds no data itself.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class FeedRelatedViewHolder extends BaseViewHolder {

    public SimpleDraweeView image;
    public TextView         title;
    public TextView         price;

    public FeedRelatedViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.feed_detail_related);
        image = (SimpleDraweeView) itemView.findViewById(R.id.iv_image);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        price = (TextView) itemView.findViewById(R.id.tv_price);
    }
}
