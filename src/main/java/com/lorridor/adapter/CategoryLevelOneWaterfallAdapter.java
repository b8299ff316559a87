/*
 * Feeds a RecyclerView laid out as a staggered grid of wall items, one cell per WallItem. Each
 * cell shows an image sized to the item's own aspect ratio, plus its title, price and favorite
 * count, and a marker when the item's source is "tmall". Tapping an image opens the item's link
 * through UIHelper.jumpByUri. The base-class hooks turn the footer on and the header off. When
 * bound, the header fills a full-width grid from a nested CategoryLevelOneHeadAdapter that shares
 * the categoryItems list. The list setters here never notify, so callers must refresh the view
 * themselves.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseRecyclerViewAdapter;
import com.lorridor.bean.CategoryItem;
import com.lorridor.bean.WallItem;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.CategoryHeaderViewHolder;
import com.lorridor.viewholder.WallItemViewHolder;

import java.util.List;

public class CategoryLevelOneWaterfallAdapter extends BaseRecyclerViewAdapter {

    private CategoryLevelOneHeadAdapter categoryLevelOneHeadAdapter;
    private List<CategoryItem> categoryItems;

    private List<WallItem> wallItems;

    public CategoryLevelOneWaterfallAdapter(Activity activity) {
        super(activity);
        setUseFooter(true);
        // The nested adapter is built while categoryItems is still null; setCategoryItems later
        // forwards the real list, so both adapters then read the same list object.
        categoryLevelOneHeadAdapter = new CategoryLevelOneHeadAdapter(activity, categoryItems);
    }

    public List<CategoryItem> getCategoryItems() {
        return categoryItems;
    }

    public void setCategoryItems(List<CategoryItem> categoryItems) {
        this.categoryItems = categoryItems;
        // Passes the same list reference on, so the header grid and the click handler below index
        // one shared list.
        categoryLevelOneHeadAdapter.setCategoryItems(this.categoryItems);
    }

    @Override
    protected boolean useHeader() {
        return false;
    }

    @Override
    protected int getBasicItemCount() {
        // A null list counts as zero items, so the grid is empty before the first setWallItems or
        // addWallItems call.
        return wallItems == null ? 0 : wallItems.size();
    }

    @Override
    protected void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
                .getLayoutParams();
        // Makes the header span every column of the staggered grid instead of sitting in one
        // column.
        layoutParams.setFullSpan(true);
        ((CategoryHeaderViewHolder) holder).gridView.setAdapter(categoryLevelOneHeadAdapter);
        //设置item点击
        ((CategoryHeaderViewHolder) holder).gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position i indexes categoryItems directly, which matches because the
                // header grid's adapter was given this same list.
                UIHelper.jumpByUri(activity, categoryItems.get(i).getLink());
            }
        });
    }

    public List<WallItem> getWallItems() {
        return wallItems;
    }

    public void setWallItems(List<WallItem> wallItems) {
        this.wallItems = wallItems;
    }

    public void addWallItems(List<WallItem> wallItems) {
        if (this.wallItems == null) {
            // The first batch is adopted by reference, and later batches are appended into it with
            // addAll, so the caller's first list grows as more pages arrive.
            this.wallItems = wallItems;
        } else {
            this.wallItems.addAll(wallItems);
        }
    }


    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        // Leaves the holder untouched when there is nothing to show.
        if (wallItems == null || wallItems.size() == 0 || position > wallItems.size()) {
            return;
        }
        final WallItemViewHolder viewHolder = (WallItemViewHolder) holder;
        final WallItem info = wallItems.get(position);
        String image = info.getImageSrc();
        int miniImageWidth = info.getWidth();
        int miniImageHeight = info.getHeight();
        final SimpleDraweeView imageView = ((WallItemViewHolder) holder).image;

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.jumpByUri(activity, info.getLink());
            }
        });

        // The ratio is width over height, so a 300 x 400 image gives 0.75. When the height is zero
        // or negative the call is skipped and the view keeps whatever ratio it already had.
        if (miniImageHeight > 0) {
            imageView.setAspectRatio((miniImageWidth * 1.0f) / miniImageHeight);
        }

        imageView.setImageURI(Uri.parse(image));
        // The comparison ignores case. The marker is hidden in every other case because a recycled
        // holder may still have it visible from an earlier item.
        if ("tmall".equalsIgnoreCase(info.getSource())) {
            viewHolder.ivTmall.setVisibility(View.VISIBLE);
            viewHolder.ivTmall.setBackgroundResource(R.drawable.tmall_icon);
        } else {
            viewHolder.ivTmall.setVisibility(View.GONE);
        }
        // Concatenating with an empty string turns the numeric count into text, so setText is not
        // handed an int.
        viewHolder.tvFavNum.setText(info.getFavNum() + "");
        viewHolder.tvPrice.setText(info.getPrice());
        viewHolder.tvWallTitle.setText(info.getTitle());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return new WallItemViewHolder(activity, parent);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHeaderViewHolder(activity, parent);
    }
}
