/*
 * Wraps R.layout.blank_layout and exposes its ll_blank container and iv_blank image. Each is
 * looked up once in the constructor, for outside code to show or fill.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

public class TopicDetailBlankVH extends BaseViewHolder {

    public LinearLayout llBlank;
    public ImageView    ivBlank;

    public TopicDetailBlankVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.blank_layout);
        llBlank = (LinearLayout) itemView.findViewById(R.id.ll_blank);
        ivBlank = (ImageView) itemView.findViewById(R.id.iv_blank);
    }
}
