package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * An empty row, for view types an adapter does not know.
 */
public class BlankVH extends BaseViewHolder {
    public BlankVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_blank);
    }
}
