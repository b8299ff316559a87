/*
 * Inflates item_article through BaseViewHolder and looks up its title, time and cover views once
 * per holder. An adapter binding a recycled row then sets these public fields without searching
 * the view tree again.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * One row of the writer's article list: title, time and cover picture.
 */
public class ArticleViewHolder extends BaseViewHolder {
    public TextView tvTitle;
    public TextView tvTime;
    public SimpleDraweeView sdvImage;

    public ArticleViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_article);
        // The casts assume these ids exist in item_article with these view types. A type mismatch
        // throws ClassCastException when the holder is built.
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        sdvImage = (SimpleDraweeView) itemView.findViewById(R.id.sdv_image);
    }
}
