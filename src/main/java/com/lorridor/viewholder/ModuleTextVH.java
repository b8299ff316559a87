/*
 * Looks up the paragraph TextView once in the row built from vh_module_text, so binding code sets
 * the text without another findViewById.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * One paragraph of a feed's body.
 */
public class ModuleTextVH extends BaseViewHolder {
    public TextView tv;

    public ModuleTextVH(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_module_text);
        tv = (TextView) itemView.findViewById(R.id.tv);
    }
}
