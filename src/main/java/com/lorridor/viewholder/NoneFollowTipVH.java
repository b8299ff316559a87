package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * The row shown in the follow page instead of feeds when no followed author has any.
 */
public class NoneFollowTipVH extends BaseViewHolder {
    public NoneFollowTipVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_none_follow_tip);
    }
}
