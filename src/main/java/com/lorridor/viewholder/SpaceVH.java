package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * A blank spacer row at the top of a list.
 */
public class SpaceVH extends BaseViewHolder {
    public SpaceVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_space);
    }
}
