/*
 * Caches the image, title and countdown views of a banner row. The time view is cast to the app's
 * TimeCountDownView, so the view found for tv_time must be that class or the constructor throws
 * ClassCastException.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.ui.widget.TimeCountDownView;

public class TuanBannerViewHolder extends BaseViewHolder {
    public SimpleDraweeView sdvImage;
    public TimeCountDownView tvTime;
    public TextView tvTitle;

    public TuanBannerViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.tuan_banner);

        sdvImage = (SimpleDraweeView) itemView.findViewById(R.id.sdv_image);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvTime = (TimeCountDownView) itemView.findViewById(R.id.tv_time);
    }
}
