package com.lorridor.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;

/**
 * The last row of a list: a progress wheel while the next page loads, or a tip at the end.
 */
public class FooterViewHolder extends BaseViewHolder {
    public RelativeLayout rvFooter;
    public ProgressBar pb;
    public TextView tipText;

    public FooterViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_footer);
        rvFooter = (RelativeLayout) itemView.findViewById(R.id.rv_footer);
        pb = (ProgressBar) itemView.findViewById(R.id.pb_footer);
        tipText = (TextView) itemView.findViewById(R.id.tv_footer_tip);
    }
}
