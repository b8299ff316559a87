/*
 * Feeds a staggered grid of wall items through BaseRecyclerViewAdapter, whose hooks this class
 * fills in: an optional first row showing update time, an always-present header and the basic item
 * rows. The header holds a banner carousel and a category strip. Creating the header holder builds
 * the category adapter, and binding it captures the banner and category views, so the banner is
 * filled only after a header has been bound. Setters for wall items, categories, banners and
 * update info only store references, which are read at the next bind of the matching row.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;
import cn.dalvavex.infiniteindicator.slideview.BaseSliderView;
import cn.dalvavex.infiniteindicator.slideview.DefaultSliderView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseRecyclerViewAdapter;
import com.lorridor.bean.BannerInfo;
import com.lorridor.bean.CategoryItem;
import com.lorridor.bean.UpdateInfo;
import com.lorridor.bean.WallItem;
import com.lorridor.cache.FavCache;
import com.lorridor.ui.widget.CategoryView;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.IndexHeaderViewHolder;
import com.lorridor.viewholder.WallItemViewHolder;

import java.util.List;

@Deprecated
public class IndexWallAdapter extends BaseRecyclerViewAdapter{
	private static final String TAG = "WaterFallAdapter";
	private List<WallItem> mWallItems;
	private List<CategoryItem> mCategoryItems;

	/**
	 * Built each time a header holder is created, then handed the current categories on every
	 * header bind.
	 */
	private IndexCategoryAdapter mCategoryAdapter;


	/**
	 * Taken from the most recently bound header; onBindBanner writes sliders and size into this
	 * view.
	 */
	private InfiniteIndicatorLayout mBanner;

	/**
	 * 默认不使用first view和footer
	 * @param activity
	 * @param wallItems
	 */
	public IndexWallAdapter(Activity activity, List<WallItem> wallItems) {
		// Both optional rows are off unless the four-argument constructor is used.
		this(activity,wallItems,false,false);
	}
	public IndexWallAdapter(Activity activity, List<WallItem> wallItems,boolean isUseFirst,boolean isUseFooter) {
		super(activity);
		mWallItems = wallItems;
		mUseFirst = isUseFirst;
		setUseFooter(isUseFooter);
	}
	
	public List<WallItem> getWallItems() {
		return mWallItems;
	}

	public void setWallItems(List<WallItem> wallItems) {
		this.mWallItems = wallItems;
	}

	/**
	 * A null list leaves the banner untouched; otherwise it is rebuilt with one slider per entry,
	 * in list order.
	 */
	private void onBindBanner(List<BannerInfo> bannerInfos) {
		if (bannerInfos != null) {
			// Clearing first keeps repeated header binds from stacking duplicate sliders.
			mBanner.removeAllSliders();
			for (final BannerInfo item : bannerInfos) {
				DefaultSliderView textSliderView = new DefaultSliderView(activity);
				textSliderView.image(item.getImageSrc());
				textSliderView.setScaleType(BaseSliderView.ScaleType.None);
				mBanner.addSlider(textSliderView);
			}
			// Sizes the banner from the first entry only; an empty list leaves a height of 0.
			// The height keeps that image's ratio at full screen width. Example: screen
			// 1080, image 750x300 gives 1080 * 300 / 750 = 432.
			ViewGroup.LayoutParams params = mBanner.getLayoutParams();
			int width = ScreenUtils.instance(activity).getScreenWidth();
			int resizeWidth = bannerInfos.isEmpty() ? 0 : bannerInfos.get(0).getWidth();
			int height = 0;
			// The check keeps a zero or negative first width from becoming a divisor.
			if (resizeWidth > 0) {
				height = width * bannerInfos.get(0).getHeight() / bannerInfos.get(0).getWidth();
			}
			params.width = width;
			params.height = height;
			mBanner.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
			// Called after sliders and size are set, so the carousel refreshes with the final
			// content.
			mBanner.notifyDataChange();
		}
	}

	public List<CategoryItem> getCategoryItems() {
		return mCategoryItems;
	}

	public void setCategoryItems(List<CategoryItem> categoryItems) {
		this.mCategoryItems = categoryItems;
	}

	/**
	 * 是否使用first view
	 * @return
	 */
	@Override
	protected boolean useFirstView() {
		// Reports the mUseFirst flag, so setUseFirst changes what this returns.
		return isUseFirst();
	}

	/**
	 * 总是有header
	 * @return
	 */
	@Override
	protected boolean useHeader() {
		return true;
	}

	@Override
	protected int getBasicItemCount() {
		// A null wall list counts as zero item rows.
		return mWallItems == null ? 0 : mWallItems.size();
	}

	private CategoryView mCategoryView; 

	/**
	 * 设置头部的布局
	 * @param holder
	 * @param position
	 */
	@Override
	protected void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
		// header占满整行
		((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
		// The holder must be the IndexHeaderViewHolder built in onCreateHeaderViewHolder, or this
		// cast throws.
		mBanner = ((IndexHeaderViewHolder)holder).banner;
		mCategoryView = ((IndexHeaderViewHolder)holder).categoryView;
		// 固定categoryView的大小. A new header has not been measured yet, so its size is fixed
		// only from the next bind on.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mCategoryView.getLayoutParams();
		if (mCategoryView.getMeasuredWidth() > 0) {
			layoutParams.height = mCategoryView.getMeasuredHeight();
			layoutParams.width = mCategoryView.getMeasuredWidth();
		}
		// Categories are re-read on each header bind, so a later setCategoryItems shows once the
		// header binds again.
		mCategoryAdapter.setCategoryItems(mCategoryItems);
		mCategoryView.setAdapter(mCategoryAdapter);
		// Uses whatever setBannerInfos stored last; a null value skips the banner.
		onBindBanner(mBannerInfos);
	}
	
	private List<BannerInfo> mBannerInfos;

	public List<BannerInfo> getBannerInfos() {
		return mBannerInfos;
	}

	public void setBannerInfos(List<BannerInfo> bannerInfos) {
		this.mBannerInfos = bannerInfos;
	}

	@Override
	protected void onBindFirstView(RecyclerView.ViewHolder holder,int position){
		// Without update info the row is hidden with GONE but still holds its position.
		if(mUpdateInfo != null) {
			holder.itemView.setVisibility(View.VISIBLE);
			FirstViewHolder vh		  = (FirstViewHolder)holder;
			vh.tvDay.setText(mUpdateInfo.getDay());
			vh.tvTime.setText(mUpdateInfo.getTime());
			vh.tvWeek.setText(mUpdateInfo.getWeek());
		}else{
			holder.itemView.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置商品展示等
	 * 
	 * @param holder
	 * @param position
	 */
	@Override
	protected void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
		// position is used as a direct index into mWallItems; an out-of-range index or another
		// holder type binds nothing.
		if (position >= 0 && position < mWallItems.size() && holder instanceof WallItemViewHolder) {
			final WallItemViewHolder viewHolder = (WallItemViewHolder) holder;
			final WallItem info = mWallItems.get(position);
			info.getImageSrc();
			int width = info.getWidth();
			int height = info.getHeight();
			SimpleDraweeView imageView = ((WallItemViewHolder) holder).image;
			// The listener captures this item, so a click follows the link of the item bound last
			// to this holder.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.jumpByUri(activity,info.getLink());
				}
			});
			
			// Width over height, e.g. 400x600 gives about 0.67; a height of zero or less leaves
			// the ratio as it was.
			if (height > 0) {
				imageView.setAspectRatio(1.0f * width / height);
			}
			// The marker icon shows only when the source equals this string, ignoring case.
			if ("tmall".equalsIgnoreCase(info.getSource())) {
				viewHolder.ivTmall.setVisibility(View.VISIBLE);
				viewHolder.ivTmall.setBackgroundResource(R.drawable.tmall_icon);
			} else {
				viewHolder.ivTmall.setVisibility(View.GONE);
			}
			
			// Converting to a String matters because TextView.setText(int) would treat the number
			// as a string resource id.
			viewHolder.tvFavNum.setText("" + info.getFavNum());
			viewHolder.tvFavNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String link = info.getLink();
					if(TextUtils.isEmpty(link) || !link.contains("itemId")) {
						return;
					}
					// The id keeps the "itemId" text itself: link "a?itemId=42" yields
					// "itemId=42".
					String id = link.substring(link.indexOf("itemId"),link.length());
					// A click changes only the selected state, set from FavCache; the shown count
					// stays as bound.
					boolean isFav = FavCache.isSingleItemFaved(id);
					if(isFav) {
						viewHolder.tvFavNum.setSelected(true);
					}else {
						viewHolder.tvFavNum.setSelected(false);
					}
				}
			});
			viewHolder.tvPrice.setText(info.getPrice());
			viewHolder.tvWallTitle.setText(info.getTitle());
		}
	}

	@Override
	protected RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup vg, int type) {
		// Every basic row gets a WallItemViewHolder whatever the type value.
		return new WallItemViewHolder(activity, vg);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup vg, int type) {
		// Seeded with the categories known now; onBindHeaderView passes newer ones on each bind.
		mCategoryAdapter = new IndexCategoryAdapter(activity, mCategoryItems);
		return new IndexHeaderViewHolder(activity, vg);
	}

	private UpdateInfo mUpdateInfo;

	@Override
	protected RecyclerView.ViewHolder onCreateFirstViewHolder(ViewGroup parent,int type){
		// Inflating with attachToRoot false takes layout params from the parent while leaving
		// attachment to the RecyclerView.
		return new FirstViewHolder(mLayoutInflater.inflate(R.layout.goods_update_time,parent,false));
	}

	public boolean isUseFirst() {
		return mUseFirst;
	}

	public void setUseFirst(boolean useFirst) {
		this.mUseFirst = useFirst;
	}
	/**
	 * Looks up the three update-time TextViews once per holder so binding only sets text.
	 */
	class FirstViewHolder extends RecyclerView.ViewHolder{
		TextView tvTime;
		TextView tvDay;
		TextView tvWeek;
		public FirstViewHolder(View v){
			super(v);
			tvTime = (TextView)v.findViewById(R.id.tv_goods_update_time);
			tvDay = (TextView)v.findViewById(R.id.tv_goods_update_day);
			tvWeek = (TextView)v.findViewById(R.id.tv_goods_update_week);
		}
	}

	private boolean mUseFirst;
	/**
	 * Appends in place to the list last passed in, which must support addAll; the caller is left
	 * to notify the RecyclerView of the new rows.
	 */
	public void addWallItemsData(List<WallItem> wallItems) {
		mWallItems.addAll(wallItems);
	}

	public UpdateInfo getUpdateInfo() {
		return mUpdateInfo;
	}

	/**
	 * Read at the next bind of the first row, which shows or hides it.
	 */
	public void setUpdateInfo(UpdateInfo updateInfo){
		this.mUpdateInfo = updateInfo;
	}
}
