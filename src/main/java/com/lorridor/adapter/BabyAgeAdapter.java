/*
 * Shows a list of FilterInfo titles as text rows and highlights exactly one of them with the
 * selected background and main text colour. While nowPosition is -1, the highlighted row is the
 * one whose value string equals the selectedValues given at construction. Once setNowPosition
 * stores a non-negative index, that row is highlighted instead and selectedValues is no longer
 * consulted.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.bean.FilterInfo;

import java.util.List;

public class BabyAgeAdapter extends ArrayAdapter<FilterInfo> {

    private Context context;
    private List<FilterInfo> ages;
    /**
     * Initial selection, compared as text: 3 matches an item whose getValue() is "3".
     */
    private int  selectedValues;
    /**
     * -1 means no row has been picked through setNowPosition yet.
     */
    private int  nowPosition = -1;

    public BabyAgeAdapter(Context context, int resource, List<FilterInfo> ages, int selectedValues) {
        super(context, resource, ages);
        this.context = context;
        this.ages = ages;
        this.selectedValues = selectedValues;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.baby_age_item, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_baby_age);
        tv.setText(ages.get(position).getTitle());
        // Every row is reset to the unselected style first, because a recycled convertView may
        // still carry the highlight of another row.
        tv.setBackgroundResource(R.drawable.check_nor_bg);
        tv.setTextColor(context.getResources().getColor(R.color.text_color_gray));

        tv.setSelected(false);
        if (nowPosition == -1) {
            if (("" + selectedValues).equals(ages.get(position).getValue())) {
                tv.setBackgroundResource(R.drawable.check_pro_bg);
                tv.setTextColor(context.getResources().getColor(R.color.main_text_color));
                tv.setSelected(true);
            }
        } else {
            if (nowPosition == position) {
                tv.setBackgroundResource(R.drawable.check_pro_bg);
                tv.setTextColor(context.getResources().getColor(R.color.main_text_color));
                tv.setSelected(true);
            }
        }
        return convertView;
    }

    /**
     * Nothing is refreshed here; the new highlight appears only when the rows are next drawn.
     */
    public void setNowPosition(int nowPosition) {
        this.nowPosition = nowPosition;
    }

    @Override
    public int getCount() {
        return ages.size();
    }

    @Override
    public int getPosition(FilterInfo item) {
        return super.getPosition(item);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
