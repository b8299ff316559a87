/*
 * Shows a detail page's image URLs as a plain list of SimpleDraweeView rows on top of
 * BaseRecyclerViewAdapter, with no header. The base class gets the row count from
 * getBasicItemCount and asks onBindBasicItemView to load each URL through FrescoUtils.
 * setImageUrls only stores the list, so the caller must refresh the view afterwards.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseRecyclerViewAdapter;
import com.lorridor.utils.FrescoUtils;

import java.util.List;

public class WallItemDetailImagesAdapter extends BaseRecyclerViewAdapter {

    private List<String> imageUrls;

    public WallItemDetailImagesAdapter(Activity activity) {
        super(activity);
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Keeps the caller's list reference and sends no change notification.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    protected boolean useHeader() {
        return false;
    }

    @Override
    protected int getBasicItemCount() {
        // A null list counts as zero rows.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    protected void onBindFooterView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        // A position outside the list leaves the row unbound instead of throwing.
        if (position >= 0 && position < imageUrls.size()) {
            FrescoUtils.loadSimpleDraweeView(imageUrls.get(position), ((DetailImageViewHolder) holder).imageView);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return new DetailImageViewHolder(LayoutInflater.from(activity).inflate(R.layout.detail_image_item, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }


    /**
     * Holds the single image view of one list row.
     */
    class DetailImageViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView imageView;

        public DetailImageViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_detail_item);
        }
    }
}
