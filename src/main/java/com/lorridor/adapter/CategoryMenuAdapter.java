/*
 * Binds category menu entries to list rows, each with an icon, a hot or new label, a title and up
 * to three keywords. getView inflates a row once and keeps its child views in a CategoryViewHolder
 * stored as the view's tag, so recycled rows skip the lookups. The list is set by reference
 * through setCategoryMenuItems and counts as empty while null.
 */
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
import com.lorridor.bean.CategoryMenu;
import com.lorridor.utils.FrescoUtils;

import java.util.List;

/**
 * 分类菜单的适配器
 */
public class CategoryMenuAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference from setCategoryMenuItems; null until it is set.
     */
    private List<CategoryMenu> categoryItems;

    public CategoryMenuAdapter(Context context) {
        this.context = context;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view can be attached before any data arrives.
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
        CategoryViewHolder viewHolder;
        // A new row inflates the layout and caches its children; a recycled row reuses the holder
        // from its tag.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.category_head_item,parent,false);
            viewHolder = new CategoryViewHolder();
            viewHolder.ivIcon = (SimpleDraweeView) convertView.findViewById(R.id.iv_category_icon);
            viewHolder.hot = (ImageView) convertView.findViewById(R.id.iv_hot_label);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_category_item_title);
            viewHolder.tvKeyword1 = (TextView) convertView.findViewById(R.id.tv_category_item_keyword1);
            viewHolder.tvKeyword2 = (TextView) convertView.findViewById(R.id.tv_category_item_keyword2);
            viewHolder.tvKeyword3 = (TextView) convertView.findViewById(R.id.tv_category_item_keyword3);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }
        //初始化数据
        CategoryMenu info = categoryItems.get(position);
        // The icon is loaded only for a non-empty source; otherwise the tag and controller are
        // cleared so a recycled row drops the previous icon.
        if(!TextUtils.isEmpty(info.getImageSrc())){
            FrescoUtils.loadSimpleDraweeViewByTag(viewHolder.ivIcon,info.getImageSrc());
        } else {
            viewHolder.ivIcon.setTag(null);
            viewHolder.ivIcon.setController(null);
        }
        //设置热门或新品标签
        if (info.getStatus() == 1) {
            viewHolder.hot.setVisibility(View.VISIBLE);
            viewHolder.hot.setImageResource(R.drawable.label_hot);
        } else if (info.getStatus() == 2) {
            viewHolder.hot.setImageResource(R.drawable.label_new);
            viewHolder.hot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hot.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(info.getTitle());
        //设置关键词
        if (info.getKeywords() != null && info.getKeywords().size() > 0) {
            List<String> keywords = info.getKeywords();
            if (keywords.size() > 0) {
                viewHolder.tvKeyword1.setText(keywords.get(0));
                viewHolder.tvKeyword1.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvKeyword1.setVisibility(View.GONE);
            }
            if (keywords.size() > 1) {
                viewHolder.tvKeyword2.setText(keywords.get(1));
                viewHolder.tvKeyword2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvKeyword2.setVisibility(View.GONE);
            }
            if (keywords.size() > 2) {
                viewHolder.tvKeyword3.setText(keywords.get(2));
                viewHolder.tvKeyword3.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvKeyword3.setVisibility(View.GONE);
            }
        } else {
            // All three are hidden when the list is null or empty, so a recycled row does not show
            // old keywords.
            viewHolder.tvKeyword1.setVisibility(View.GONE);
            viewHolder.tvKeyword2.setVisibility(View.GONE);
            viewHolder.tvKeyword3.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 分类ViewHolder
     */
    class CategoryViewHolder {
        SimpleDraweeView ivIcon;
        ImageView hot;
        TextView tvTitle;
        TextView tvKeyword1;
        TextView tvKeyword2;
        TextView tvKeyword3;
    }

    public List<CategoryMenu> getCategoryItems() {
        return categoryItems;
    }

    public void setCategoryMenuItems(List<CategoryMenu> categoryItems) {
        // Stores the list without notifying; the caller has to call notifyDataSetChanged for the
        // change to appear.
        this.categoryItems = categoryItems;
    }
}
