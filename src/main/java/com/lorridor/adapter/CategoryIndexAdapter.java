/*
 * Binds a grid of CategoryItemViewHolder tiles, either as categories (icon, hot/new label, title)
 * or, once a brand list is set, as brand logos. The base class hooks supply the row count, holder
 * creation and binding. Because one holder type serves both modes, each bind rewrites the
 * visibility of every tile view. Neither setter notifies, so callers refresh after changing data.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.lorridor.R;
import com.lorridor.base.BaseRecyclerViewAdapter;
import com.lorridor.bean.BrandItem;
import com.lorridor.bean.CategoryItem;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.CategoryItemViewHolder;

import java.util.List;

/**
 * One row per CategoryItem, or per BrandItem once brands are set, with no header and no footer:
 * the footer is switched off in the constructors and useHeader returns false.
 */
public class CategoryIndexAdapter extends BaseRecyclerViewAdapter {

    private final Context context;
    private List<CategoryItem> categoryInfos;
    private List<BrandItem> brands;

    public CategoryIndexAdapter(Activity activity) {
        super(activity);
        context = activity;
        setUseFooter(false);
    }

    /**
     * The brand grid of the given layout manager; rows are inflated from the context.
     */
    public CategoryIndexAdapter(Context context, GridLayoutManager gridLayoutManager) {
        super(null);
        this.context = context;
        setUseFooter(false);
    }

    @Override
    protected boolean useHeader() {
        return false;
    }

    @Override
    protected int getBasicItemCount() {
        // A non-null brand list wins even when it is empty: setBrands with an empty list shows
        // zero rows even though categories are set.
        if (brands != null) {
            return brands.size();
        }
        return categoryInfos == null ? 0 : categoryInfos.size();
    }

    @Override
    protected void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder holder, final int position) {
        if (brands != null) {
            // Brand mode hides the category icon, label and title and shows only the logo, undoing
            // whatever a category bind left on the recycled holder.
            final BrandItem brand = brands.get(position);
            CategoryItemViewHolder civh = (CategoryItemViewHolder) holder;
            civh.llCategoryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Brand taps navigate through the stored context.
                    UIHelper.jumpByUri(context, brand.getLink());
                }
            });
            civh.ivCategoryIcon.setVisibility(View.GONE);
            civh.ivLabel.setVisibility(View.GONE);
            civh.tvCategoryTitle.setVisibility(View.GONE);
            civh.ivBrand.setVisibility(View.VISIBLE);
            FrescoUtils.loadSimpleDraweeViewByTag(civh.ivBrand, brand.getImageSrc());
        } else if (null != categoryInfos && categoryInfos.size() > 0) {
            CategoryItemViewHolder civh = (CategoryItemViewHolder) holder;
            civh.llCategoryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.addCategoryMenuItemClickEvent(activity,categoryInfos.get(position));
                    UIHelper.jumpByUri(activity, categoryInfos.get(position).getLink());
                }
            });
            String imageUrl = categoryInfos.get(position).getImageSrc();
            civh.ivBrand.setVisibility(View.GONE);
            civh.ivCategoryIcon.setVisibility(View.VISIBLE);
            // FIT_CENTER is applied on each bind so the whole icon fits inside the tile.
            civh.ivCategoryIcon.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            // Empty or null URLs show the default cover drawable instead of loading an image.
            if (!TextUtils.isEmpty(imageUrl)) {
                FrescoUtils.loadSimpleDraweeViewByTag(civh.ivCategoryIcon, imageUrl);
            } else {
                civh.ivCategoryIcon.setImageResource(R.drawable.default_cover_image);
            }
            CategoryItem info = categoryInfos.get(position);
            // Status 1 shows the hot label, 2 the new label, and any other value hides the label.
            if (info.getStatus() == 1) {
                civh.ivLabel.setVisibility(View.VISIBLE);
                civh.ivLabel.setImageResource(R.drawable.label_hot);
            } else if (info.getStatus() == 2) {
                civh.ivLabel.setVisibility(View.VISIBLE);
                civh.ivLabel.setImageResource(R.drawable.label_new);
            } else {
                civh.ivLabel.setVisibility(View.GONE);
            }
            civh.tvCategoryTitle.setText(categoryInfos.get(position).getLabel());
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return new CategoryItemViewHolder(context, parent);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // useHeader returns false, so this adapter builds no header holder here.
        return null;
    }

    public List<CategoryItem> getCategoryInfos() {
        return categoryInfos;
    }

    public void setCategoryInfos(List<CategoryItem> categoryInfos) {
        this.categoryInfos = categoryInfos;
    }

    /**
     * Shows the brands instead of the categories. Does not notify; callers must refresh the adapter.
     */
    public void setBrands(List<BrandItem> brands) {
        this.brands = brands;
    }
}
