package com.lorridor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorridor.R;
import com.lorridor.bean.CategoryItem;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.viewholder.CategoryItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of categories (the sub-categories at the head of a first-level category): each cell
 * shows the category's icon, its hot/new label and its title.
 */
public class CategoryLevelOneHeadAdapter extends BaseAdapter {
    private final Context context;
    private List<CategoryItem> categoryItems = new ArrayList<>();

    public CategoryLevelOneHeadAdapter(Context context, List<CategoryItem> categoryItems) {
        this.context = context;
        setCategoryItems(categoryItems);
    }

    /**
     * Replaces the cells (null: none); the caller notifies the change.
     */
    public void setCategoryItems(List<CategoryItem> categoryItems) {
        this.categoryItems = categoryItems == null ? new ArrayList<CategoryItem>() : categoryItems;
    }

    @Override
    public int getCount() {
        return categoryItems.size();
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
        CategoryItemViewHolder vh;
        if (convertView == null) {
            vh = new CategoryItemViewHolder(context, parent);
            convertView = vh.itemView;
            convertView.setTag(vh);
        } else {
            vh = (CategoryItemViewHolder) convertView.getTag();
        }
        CategoryItem item = categoryItems.get(position);
        if (!TextUtils.isEmpty(item.getImageSrc())) {
            FrescoUtils.loadSimpleDraweeViewByTag(vh.ivCategoryIcon, item.getImageSrc());
        } else {
            vh.ivCategoryIcon.setImageResource(R.drawable.default_cover_image);
        }
        if (item.getStatus() == 1) {
            vh.ivLabel.setImageResource(R.drawable.label_hot);
            vh.ivLabel.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 2) {
            vh.ivLabel.setImageResource(R.drawable.label_new);
            vh.ivLabel.setVisibility(View.VISIBLE);
        } else {
            vh.ivLabel.setVisibility(View.GONE);
        }
        vh.tvCategoryTitle.setText(item.getLabel());
        return convertView;
    }
}
