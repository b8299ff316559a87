/*
 * Shows brand items as image cells in a RecyclerView; a tap on an image records a click statistic
 * and then opens the item's link. It uses a single view type and holds the caller's list as given.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.BrandItem;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.UIHelper;

import java.util.List;

public class BrandGridItemAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<BrandItem> brandItems;


    public BrandGridItemAdapter(Context context, List<BrandItem> brandItems) {
        this.brandItems = brandItems;
        mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageVH(mContext, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A null list, or a position past its end, leaves the recycled cell as it was.
        if (brandItems != null && position < brandItems.size()) {
            final BrandItem item = brandItems.get(position);
            ImageVH iv = (ImageVH) holder;
            FrescoUtils.loadSimpleDraweeView(item.getImageSrc(), iv.sdvImage);
            // FIT_CENTER keeps the whole logo visible inside the cell without cropping.
            iv.sdvImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

            iv.sdvImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The statistic is logged before navigation, tagged with the
                    // brand_from_shop_list source.
                    StatisticsUtils.addBrandListItemOnClickEvent(mContext, item.getLink(), "brand_from_shop_list");
                    UIHelper.startActivity(mContext, item.getLink());

                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return brandItems == null ? 0 : brandItems.size();
    }

    class ImageVH extends BaseViewHolder {

        SimpleDraweeView sdvImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_image);

        public ImageVH(Context context, ViewGroup parent) {
            super(context, parent, R.layout.item_simple_image);
        }
    }
}
