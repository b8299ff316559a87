package com.lorridor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.bean.CategoryItem;
import com.lorridor.utils.FrescoUtils;

import java.util.List;

/**
 * The category grid of the home header: one cell per CategoryItem with its icon, its hot/new label
 * and its title. Taps are handled by the grid's item click listener.
 */
public class IndexCategoryAdapter extends BaseAdapter {

    private Context context;
    private List<CategoryItem> categoryItems;

    public IndexCategoryAdapter(Context context, List<CategoryItem> categoryItems) {
        this.context = context;
        this.categoryItems = categoryItems;
    }

    /**
     * Keeps the list and redraws the grid.
     */
    public void setCategoryItems(List<CategoryItem> categoryItems) {
        this.categoryItems = categoryItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categoryItems == null ? 0 : categoryItems.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        }
        CategoryItem item = categoryItems.get(position);
        SimpleDraweeView icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_category_icon);
        if (!TextUtils.isEmpty(item.getImageSrc())) {
            FrescoUtils.loadSimpleDraweeViewByTag(icon, item.getImageSrc());
        } else {
            icon.setImageResource(R.drawable.default_cover_image);
        }
        ImageView label = (ImageView) convertView.findViewById(R.id.iv_label);
        if (item.getStatus() == 1) {
            label.setVisibility(View.VISIBLE);
            label.setImageResource(R.drawable.label_hot);
        } else if (item.getStatus() == 2) {
            label.setVisibility(View.VISIBLE);
            label.setImageResource(R.drawable.label_new);
        } else {
            label.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_category_title)).setText(item.getLabel());
        return convertView;
    }
}
