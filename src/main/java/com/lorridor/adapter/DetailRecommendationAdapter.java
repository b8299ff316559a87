package com.lorridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.bean.WallItem;
import com.lorridor.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "recommended for you" grid of a goods detail: picture (at the recommendation's width/height
 * scale), title and price of each goods.
 */
public class DetailRecommendationAdapter extends BaseAdapter {
    private final Context context;
    private final List<WallItem> items = new ArrayList<>();
    private float scale = 1f;

    public DetailRecommendationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Width divided by height of the pictures; 0 or less keeps them square.
     */
    public void setScale(float scale) {
        this.scale = scale > 0 ? scale : 1f;
    }

    public void setItems(List<WallItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WallItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_recommendation, parent, false);
        }
        WallItem item = items.get(position);
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.iv_recommend_image);
        image.setAspectRatio(scale);
        FrescoUtils.loadSimpleDraweeViewByTag(image, item.getImageSrc());
        ((TextView) convertView.findViewById(R.id.tv_recommend_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_recommend_price)).setText(item.getPrice());
        return convertView;
    }
}
