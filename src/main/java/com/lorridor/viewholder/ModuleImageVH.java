package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * One picture of a feed's body, with the layer its goods marks are drawn on.
 */
public class ModuleImageVH extends BaseViewHolder {
    public SimpleDraweeView image;
    public RelativeLayout rlLabelView;

    public ModuleImageVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_module_image);
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        rlLabelView = (RelativeLayout) itemView.findViewById(R.id.rl_label_view);
    }
}
