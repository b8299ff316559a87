package com.lorridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.bean.Goods;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of one related-goods group in a grid: picture, title and price; a tap opens the goods.
 */
public class GoodsGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<Goods> items = new ArrayList<>();

    public GoodsGridAdapter(Context context) {
        this.context = context;
    }

    public void setGoodsGroupItems(List<Goods> goods) {
        items.clear();
        if (goods != null) {
            items.addAll(goods);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Goods getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_goods_grid, parent, false);
        }
        final Goods goods = items.get(position);
        FrescoUtils.loadSimpleDraweeView(goods.getImage(), (SimpleDraweeView) view.findViewById(R.id.sdv_goods_image));
        ((TextView) view.findViewById(R.id.tv_goods_title)).setText(goods.getTitle());
        ((TextView) view.findViewById(R.id.tv_goods_price)).setText(goods.getPrice());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startActivity(context, goods.getLink());
            }
        });
        return view;
    }
}
