/*
 * Fills a grid with recommended brands; each cell shows a logo and a discount tip, and becomes a
 * tap target that jumps to the brand's link when one exists. Cells are recycled through a holder
 * kept in the view's tag, so every field is reset when its data is empty. The list is handed over
 * by setRecommendBrands and read directly by getCount and getView.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.activity.MainActivity;
import com.lorridor.bean.RecBrand;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class BrandGridAdapter extends BaseAdapter {

    private List<RecBrand> recommendBrands = new ArrayList<>();
    private Context context;

    public BrandGridAdapter(Context context){
        this.context = context;
    }


    @Override
    public int getCount() {
        Logger.i("BrandGridAdapter", "" + recommendBrands.size());
        return recommendBrands.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new cell stores its looked-up views in its tag; a recycled cell reads them back
        // instead of searching its views again.
        BrandItemHolder holder = null;

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_brand_grid, parent, false);

            holder = new BrandItemHolder();
            holder.ivLogo = (SimpleDraweeView) convertView.findViewById(R.id.iv_brand_logo);
            holder.tvDiscount = (TextView) convertView.findViewById(R.id.tv_discount_info);

            convertView.setTag(holder);
        }else {
            holder = (BrandItemHolder)convertView.getTag();
        }

        final RecBrand recBrand = recommendBrands.get(position);

        if(recBrand != null){

            if(!TextUtils.isEmpty(recBrand.getImageSrc())){
                FrescoUtils.loadSimpleDraweeView(recBrand.getImageSrc(), holder.ivLogo);
            }else {
                // Clearing the controller keeps a recycled cell from showing the previous brand's
                // logo.
                holder.ivLogo.setController(null);
            }

            if(!TextUtils.isEmpty(recBrand.getTips())){
                holder.tvDiscount.setText(recBrand.getTips());
            }else {
                holder.tvDiscount.setText("");
            }

            if(!TextUtils.isEmpty(recBrand.getLink())){
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context is cast to MainActivity at tap time, so the adapter must be
                        // built with that activity for links to open.
                        UIHelper.jumpByUri((MainActivity)context, recBrand.getLink());
                    }
                });
            }else {
                // Without this, a recycled cell would keep the previous brand's click handler.
                convertView.setOnClickListener(null);
            }
        }

        return convertView;
    }

    public void setRecommendBrands(List<RecBrand> recommendBrands) {
        // The list held before is emptied in place unless the same list is passed again. The
        // caller's list is then kept by reference, not copied.
        if (this.recommendBrands != recommendBrands) {
            this.recommendBrands.clear();
        }
        this.recommendBrands = recommendBrands;
    }

    private class BrandItemHolder{
        SimpleDraweeView ivLogo;
        TextView tvDiscount;
    }
}
