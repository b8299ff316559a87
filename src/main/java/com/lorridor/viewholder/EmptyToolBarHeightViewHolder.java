package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * An empty row as high as the toolbar, keeping the first rows clear of a toolbar laid over the list.
 */
public class EmptyToolBarHeightViewHolder extends BaseViewHolder {
    public EmptyToolBarHeightViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vh_empty_toolbar_height);
    }
}
