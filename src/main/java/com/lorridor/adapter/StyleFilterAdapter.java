/*
 * Shows filter tags as text chips and highlights the one at lastSelect with the checked background
 * and white text; every other chip gets the unchecked style.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.bean.TagBar;

import java.util.List;

public class StyleFilterAdapter extends ArrayAdapter<TagBar> {

    /**
     * Starts at 0, so the first tag is highlighted until setLastSelect is called. Calling it does
     * not refresh the list.
     */
    private int lastSelect;
    private List<TagBar> tagBars;
    private Context context;

    public StyleFilterAdapter(Context context, List<TagBar> tagBars) {
        // Layout resource 0 is passed because getView inflates its own layout.
        super(context, 0, tagBars);
        this.tagBars = tagBars;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.style_filter_item, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_baby_age);
        tv.setText(tagBars.get(position).getTitle());
        // Both branches set background, colour and selected state, so a recycled view never keeps
        // a previous chip's highlight.
        if (position == lastSelect) {
            tv.setBackgroundResource(R.drawable.style_filter_item_check_bg);
            tv.setTextColor(context.getResources().getColor(R.color.white));
            tv.setSelected(true);
        } else {
            tv.setSelected(false);
            tv.setBackgroundResource(R.drawable.style_filter_item_uncheck_bg);
            tv.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return tagBars == null ? 0 : tagBars.size();
    }

    public void setLastSelect(int position) {
        this.lastSelect = position;
    }
}
