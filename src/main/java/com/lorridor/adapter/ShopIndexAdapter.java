/*
 * Fills a RecyclerView laid out by a StaggeredGridLayoutManager with a shop header at position 0,
 * a sort-tab bar at position 1, one cell per wall item, and a footer row that shows either a
 * loading spinner or an end-of-list note. Wall item i sits at position i + 2, and that offset is
 * used throughout, including when the favourite code indexes back into wallItems. Callers supply
 * data through setShopInfo, setSortBars, addWallItems and setIsEnd; the adapter itself never calls
 * any notify method. Tapping a heart runs a two-half 3D flip whose end triggers dealFavClick,
 * which toggles the favourite either through the network endpoints (logged in) or through FavCache
 * (logged out), then broadcasts the change.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.FavInfo;
import com.lorridor.bean.ShopInfo;
import com.lorridor.bean.SortBar;
import com.lorridor.bean.WallItem;
import com.lorridor.cache.FavCache;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.utils.Rotate3dAnimation;
import com.lorridor.ui.widget.SunProgress;
import com.lorridor.ui.widget.ViewPagerIndicator;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShopIndexAdapter extends RecyclerView.Adapter {
	private Activity activity;
	private ShopInfo shopInfo;
	private OnSortBarClickListener onSortBarClickListener;
	/**
	 * Items in display order; the item at index i is drawn at adapter position i + 2.
	 */
	private List<WallItem> wallItems = new ArrayList<>();
	/**
	 * Ids of everything in wallItems, used so addWallItems can drop items already present from an
	 * earlier page; it is cleared in step with the list.
	 */
	private Set<String> wallItemIds = new HashSet<>();
	private List<SortBar> sortBars = new ArrayList<>();
	/**
	 * Index of the highlighted sort tab. It is re-applied on every indicator bind, so the
	 * highlight survives recycling, and the tab click listener updates it.
	 */
	private int selectedPosition = 0;
	/**
	 * Starts true, so the footer shows the no-more text until a caller sets it false.
	 */
	private boolean isEnd = true;

	private static final int TYPE_SHOP_INFO = 0;
	private static final int TYPE_INDICATOR = 1;
	private static final int TYPE_WALL_ITEM = 2;
	private static final int TYPE_FOOT_VIEW = 3;

	public ShopIndexAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		switch (viewType) {
		case TYPE_SHOP_INFO:
			viewHolder = onCreateShopInfoVH(parent);
			break;
		case TYPE_INDICATOR:
			viewHolder = onCreateIndicatorVH(parent);
			break;
		case TYPE_WALL_ITEM:
			viewHolder = onCreateWallItemVH(parent);
			break;
		case TYPE_FOOT_VIEW:
			viewHolder = onCreateFootVH(parent);
			break;
		default:
			Logger.i(getClass().getSimpleName(), "error_type");
			break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Dispatches on the holder's own view type, which RecyclerView set from getItemViewType
		// when the holder was created.
		switch (holder.getItemViewType()) {
		case TYPE_SHOP_INFO:
			onBindShopInfo(holder, position);
			break;
		case TYPE_INDICATOR:
			onBindIndicator(holder, position);
			break;
		case TYPE_WALL_ITEM:
			onBindWallItem(holder, position);
			break;
		case TYPE_FOOT_VIEW:
			onBindFoot(holder, position);
			break;
		default:
			break;
		}
	}

	@Override
	public int getItemCount() {
		// Three fixed rows are added: header, indicator and footer. With 10 items the count is 13
		// and the footer is at position 12. With no items the count is 3, giving header 0,
		// indicator 1 and footer 2.
		return wallItems.size() + 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0 and 1 are tested before the footer test. With an empty list the footer lands
		// at 2, and no position is left for wall items.
		int type;
		if (position == 0) {
			type = TYPE_SHOP_INFO;
		} else if (position == 1) {
			type = TYPE_INDICATOR;
		} else if (position == getItemCount() - 1) {
			type = TYPE_FOOT_VIEW;
		} else {
			type = TYPE_WALL_ITEM;
		}
		return type;
	}

	protected RecyclerView.ViewHolder onCreateShopInfoVH(ViewGroup parent) {
		// Inflating against the parent without attaching gives the view the layout manager's
		// LayoutParams, which the bind methods cast to StaggeredGridLayoutManager.LayoutParams.
		return new ShopInfoVH(LayoutInflater.from(activity).inflate(R.layout.activity_shop_head, parent, false));
	}

	protected RecyclerView.ViewHolder onCreateIndicatorVH(ViewGroup parent) {
		return new IndicatorVH(LayoutInflater.from(activity).inflate(R.layout.pin_indicator, parent, false));
	}

	protected RecyclerView.ViewHolder onCreateWallItemVH(ViewGroup parent) {
		return new WallItemVH(LayoutInflater.from(activity).inflate(R.layout.goods_info, parent, false));
	}

	protected RecyclerView.ViewHolder onCreateFootVH(ViewGroup parent) {
		return new FootVH(LayoutInflater.from(activity).inflate(R.layout.recycler_view_footer, parent, false));
	}

	private void onBindShopInfo(RecyclerView.ViewHolder holder, int position) {
		// Full span makes the header stretch across every column of the staggered grid instead of
		// taking one cell.
		StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
		layoutParams.setFullSpan(true);
		if (holder instanceof ShopInfoVH) {
			// When shopInfo has not been set yet, the header keeps whatever the inflated layout or
			// a previous bind left in it.
			if (shopInfo != null) {
				ShopInfoVH shopInfoVH = (ShopInfoVH) holder;
				shopInfoVH.tvShopName.setText(shopInfo.getShopName());
				shopInfoVH.tvLocation.setText(shopInfo.getCity());

				// Each of the three scores is shown as text, and its compare code picks an arrow
				// icon through setShopScoreImage.
				shopInfoVH.tvDc.setText(shopInfo.getShopScores().getDescMath().getScore() + "");
				setShopScoreImage(shopInfoVH.ivDc, shopInfo.getShopScores().getDescMath().getCompare());
				shopInfoVH.tvSa.setText(shopInfo.getShopScores().getServiceAttitude().getScore() + "");
				setShopScoreImage(shopInfoVH.ivSa, shopInfo.getShopScores().getServiceAttitude().getCompare());
				shopInfoVH.tvDs.setText(shopInfo.getShopScores().getDeliverySpeed().getScore() + "");
				setShopScoreImage(shopInfoVH.ivDs, shopInfo.getShopScores().getDeliverySpeed().getCompare());

				shopInfoVH.tvComeFrom.setText(activity.getResources().getString(R.string.shop_come_from) + shopInfo.getSourceName());
				// The rank badge is only loaded when a URL is present.
				if (!TextUtils.isEmpty(shopInfo.getRankImage())) {
					FrescoUtils.loadSimpleDraweeView(shopInfo.getRankImage(), shopInfoVH.ivRank);
				}
			}
		}
	}

	private void onBindIndicator(RecyclerView.ViewHolder holder, int position) {
		StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
		layoutParams.setFullSpan(true);
		if (holder instanceof IndicatorVH) {
			// With an empty sort-bar list, the indicator is left as inflated and no click listener
			// is attached.
			if (sortBars.size() > 0) {
				IndicatorVH indicatorVH = (IndicatorVH) holder;
				indicatorVH.indicator.setVisibleTabCount(4);
				indicatorVH.indicator.setSortBarList(sortBars);
				indicatorVH.indicator.updateSelected(selectedPosition);
				// The callback's position is the tab index, not the adapter position. It is stored
				// before the listener is told, so getSeletedPosition and later binds already
				// reflect the new tab.
				indicatorVH.indicator.setOnItemClickListener(new ViewPagerIndicator.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						selectedPosition = position;
						if (onSortBarClickListener != null) {
							onSortBarClickListener.onSortBarClick(position);
						}
					}
				});
			}

		}
	}

	private void onBindWallItem(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof WallItemVH) {
			// Guards the mapping from adapter position to list index. For example, position 5 maps
			// to index 3, which needs at least 4 items.
			if (wallItems.size() > position - 2) {
				final WallItemVH wallItemVH = (WallItemVH) holder;
				final WallItem wallItem = wallItems.get(position - 2);
				// 初始化收藏状态
				if (!XsjApp.getInstance().isLogin()) {
					// Logged-out favourites live only in FavCache. The item's count does not
					// include them, so one is added for display: a favNum of 12 shows 13. The
					// item's flag follows the cache, so the fav click picks the right direction.
					wallItem.setFavorited(FavCache.isSingleItemFaved(wallItem.getId()));
					if (wallItem.isFavorited()) {
						wallItemVH.ivFav.setImageResource(R.drawable.goods_like_pro);
						String showNum = "" + (wallItem.getFavNum() + 1);
						wallItemVH.tvFavNum.setText(showNum);
					} else {
						wallItemVH.tvFavNum.setText("" + wallItem.getFavNum());
						wallItemVH.ivFav.setImageResource(R.drawable.goods_like_nor);
					}
				} else {
					// For a logged-in user, a FavInfo recorded by addFavNet or delNetFav overrides
					// the count and flag the item came with. The item's flag is updated to match,
					// so the next heart tap picks the right direction.
					FavInfo info = FavCache.getSingleNetChangeInfo(wallItem.getId());
					if (info == null) {
						wallItemVH.tvFavNum.setText("" + wallItem.getFavNum());
						if (wallItem.isFavorited()) {
							wallItemVH.ivFav.setImageResource(R.drawable.goods_like_pro);
						} else {
							wallItemVH.ivFav.setImageResource(R.drawable.goods_like_nor);
						}
					} else {
						wallItemVH.tvFavNum.setText("" + info.getFavCount());
						wallItem.setFavorited(info.isFaved());
						if (info.isFaved()) {
							wallItemVH.ivFav.setImageResource(R.drawable.goods_like_pro);
						} else {
							wallItemVH.ivFav.setImageResource(R.drawable.goods_like_nor);
						}
					}
				}
				// 设置图片
				String url = wallItem.getImageSrc();
				int width = wallItem.getWidth();
				int height = wallItem.getHeight();
				SimpleDraweeView imageView = wallItemVH.image;
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsUtils.addWallItemClickEvent(activity, wallItem);
						UIHelper.jumpByUri(activity, wallItem.getLink());
					}
				});
				// A zero height skips the aspect ratio, which avoids dividing by zero. Otherwise
				// the ratio is width / height; an image of 400 by 600 gives about 0.667.
				if (height != 0) {
					imageView.setAspectRatio(width * 1.0f / height);
				}
				imageView.setImageURI(Uri.parse(url));
				// The Tmall badge matches the source without regard to case and is hidden for
				// every other source.
				if ("tmall".equalsIgnoreCase(wallItem.getSource())) {
					wallItemVH.ivTmall.setVisibility(View.VISIBLE);
					wallItemVH.ivTmall.setBackgroundResource(R.drawable.tmall_icon);
				} else {
					wallItemVH.ivTmall.setVisibility(View.GONE);
				}

				// The direction comes from the flag at tap time. A favourited item spins 0 to 90
				// (removal); otherwise it spins 0 to -90 (adding). The index passed on is the one
				// this holder was bound with.
				wallItemVH.llFav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//正常执行动画
						if (wallItem.isFavorited()) {
							//执行删除动画
							StatisticsUtils.addWallItemFavDelEvent(activity, wallItem);
							applyRotation(wallItemVH.flFavImage, position - 2, wallItemVH.ivFav, 300, 0, 90);
						} else {
							StatisticsUtils.addWallItemFavAddEvent(activity, wallItem);
							applyRotation(wallItemVH.flFavImage, position - 2, wallItemVH.ivFav, 300, 0, -90);
						}
					}
				});
				wallItemVH.tvPrice.setText(wallItem.getPrice());
				wallItemVH.tvWallTitle.setText(wallItem.getTitle());
				// A tag beginning with "http" shows an image badge loaded from that URL. The tag
				// "tg" shows the group-buy text built from the discount. Any other non-empty tag
				// hides the badge. With no tag, the plain discount text is shown only when a
				// discount exists. INVISIBLE, rather than GONE, keeps the hidden sibling's space
				// inside the badge layout.
				if (!TextUtils.isEmpty(wallItem.getTag())) {
					if (wallItem.getTag().startsWith("http")) {
						wallItemVH.rlDiscount.setVisibility(View.VISIBLE);
						wallItemVH.tvDiscount.setVisibility(View.INVISIBLE);
						wallItemVH.sdvDiscount.setVisibility(View.VISIBLE);
						wallItemVH.tvTuanDiscount.setVisibility(View.GONE);

						wallItemVH.sdvDiscount.setImageURI(Uri.parse(wallItem.getTag()));
					} else if ("tg".equals(wallItem.getTag())) {
						wallItemVH.rlDiscount.setVisibility(View.VISIBLE);
						wallItemVH.tvDiscount.setVisibility(View.INVISIBLE);
						wallItemVH.sdvDiscount.setVisibility(View.GONE);
						wallItemVH.tvTuanDiscount.setVisibility(View.VISIBLE);

						wallItemVH.tvTuanDiscount.setText(String.format(activity.getResources().getString(R.string.discount), wallItem.getDiscount()));
					} else {
						wallItemVH.rlDiscount.setVisibility(View.GONE);
					}
				} else {
					if (!TextUtils.isEmpty(wallItem.getDiscount())) {
						wallItemVH.rlDiscount.setVisibility(View.VISIBLE);
						wallItemVH.sdvDiscount.setVisibility(View.INVISIBLE);
						wallItemVH.tvDiscount.setVisibility(View.VISIBLE);
						wallItemVH.tvTuanDiscount.setVisibility(View.GONE);

						wallItemVH.tvDiscount.setText(String.format(activity.getResources().getString(R.string.discount), wallItem.getDiscount()));
					} else {
						wallItemVH.rlDiscount.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private void onBindFoot(RecyclerView.ViewHolder holder, int position) {
		StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
		layoutParams.setFullSpan(true);
		if (holder instanceof FootVH) {
			FootVH footVH = (FootVH) holder;
			// The footer is always made visible. isEnd only chooses between spinner plus load-more
			// text and the no-more tip.
			footVH.footView.setVisibility(View.VISIBLE);

			if (!isEnd) {
				footVH.progressBar.setVisibility(View.VISIBLE);
				footVH.footText.setText(activity.getResources().getString(R.string.load_more));
			} else {
				footVH.progressBar.setVisibility(View.GONE);
				footVH.footText.setText(activity.getResources().getString(R.string.no_more_tip));
			}
		}
	}

	private void setShopScoreImage(ImageView iv, String compare) {
		// Compare codes map as follows: "1" to a down arrow, "0" to an equal sign, "2" to an up
		// arrow. Any other string leaves the image unchanged.
		switch (compare) {
		case "1":
			iv.setImageResource(R.drawable.arrows_down);
			break;
		case "0":
			iv.setImageResource(R.drawable.arrows_equal);
			break;
		case "2":
			iv.setImageResource(R.drawable.arrows_up);
			break;
		}
	}

	/**
	 * Holds the header views, looked up once per inflated layout so binding needs no repeated
	 * findViewById.
	 */
	private class ShopInfoVH extends RecyclerView.ViewHolder {
		private TextView tvShopName;
		private TextView tvLocation;
		private TextView tvComeFrom;
		private TextView tvDc;
		private TextView tvSa;
		private TextView tvDs;
		private ImageView ivDc;
		private ImageView ivSa;
		private ImageView ivDs;
		private SimpleDraweeView ivRank;

		public ShopInfoVH(View itemView) {
			super(itemView);
			tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
			tvLocation = (TextView) itemView.findViewById(R.id.tv_shop_location);
			tvComeFrom = (TextView) itemView.findViewById(R.id.tv_come_from);
			tvDc = (TextView) itemView.findViewById(R.id.tv_dc);
			tvSa = (TextView) itemView.findViewById(R.id.tv_sa);
			tvDs = (TextView) itemView.findViewById(R.id.tv_ds);

			ivDc = (ImageView) itemView.findViewById(R.id.iv_dc);
			ivSa = (ImageView) itemView.findViewById(R.id.iv_sa);
			ivDs = (ImageView) itemView.findViewById(R.id.iv_ds);

			ivRank = (SimpleDraweeView) itemView.findViewById(R.id.iv_shop_rank);
		}
	}

	private class IndicatorVH extends RecyclerView.ViewHolder {
		private ViewPagerIndicator indicator;

		public IndicatorVH(View itemView) {
			super(itemView);
			indicator = (ViewPagerIndicator) itemView.findViewById(R.id.indicator);
		}
	}

	/**
	 * Caches every view of one goods cell. Some of them, such as the title and price rows, are
	 * looked up but not touched by this adapter.
	 */
	private class WallItemVH extends RecyclerView.ViewHolder {
		public SimpleDraweeView image;
		public LinearLayout llWallItem;
		public LinearLayout llFav;
		public LinearLayout llTitle;
		public LinearLayout llPriceFav;
		public FrameLayout flFavImage;

		public SimpleDraweeView sdvDiscount;
		public TextView tvDiscount;
		public TextView tvTuanDiscount;
		public RelativeLayout rlDiscount;
		public TextView tvWallTitle;
		public TextView tvPrice;
		public ImageView ivFav;
		public TextView tvFavNum;
		public ImageView ivTmall;

		public WallItemVH(View itemView) {
			super(itemView);
			rlDiscount = (RelativeLayout) itemView.findViewById(R.id.rl_discount);
			image = (SimpleDraweeView) itemView.findViewById(R.id.iv_goods_image);
			sdvDiscount = (SimpleDraweeView) itemView.findViewById(R.id.sdv_discount);
			llWallItem = (LinearLayout) itemView.findViewById(R.id.ll_goods_info);
			llFav = (LinearLayout) itemView.findViewById(R.id.ll_fav);
			llTitle = (LinearLayout) itemView.findViewById(R.id.ll_title);
			llPriceFav = (LinearLayout) itemView.findViewById(R.id.ll_price_fav_layout);
			flFavImage = (FrameLayout) itemView.findViewById(R.id.fl_fav_icon_layout);

			ivFav = (ImageView) itemView.findViewById(R.id.iv_goods_like);
			tvWallTitle = (TextView) itemView.findViewById(R.id.tv_goods_title);
			tvPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);

			tvDiscount = (TextView) itemView.findViewById(R.id.tv_discount);
			tvTuanDiscount = (TextView) itemView.findViewById(R.id.tv_tuan_discount);


			tvFavNum = (TextView) itemView.findViewById(R.id.tv_fav_num);
			ivTmall = (ImageView) itemView.findViewById(R.id.iv_tmall_icon);
		}
	}

	/**
	 * Package-visible, unlike the other holders. It holds the footer container, spinner and text
	 * that onBindFoot switches.
	 */
	class FootVH extends RecyclerView.ViewHolder {
		public LinearLayout footView;
		public SunProgress progressBar;
		public TextView footText;

		public FootVH(View itemView) {
			super(itemView);
			footView = (LinearLayout) itemView.findViewById(R.id.rl_footer);
			progressBar = (SunProgress) itemView.findViewById(R.id.pb_footer);
			footText = (TextView) itemView.findViewById(R.id.tv_load_more);
		}
	}

	/**
	 * When isClear is true, the list and the id set are emptied first; this is a refresh. Each
	 * incoming item is appended only if its id is unseen. For example, with existing ids {a, b},
	 * an input of [b, c] appends only c and logs b. A null or empty input leaves the list as it
	 * stands after the optional clear.
	 */
	public void addWallItems(List<WallItem> items, boolean isClear) {
		if (isClear) {
			wallItems.clear();
			wallItemIds.clear();
		}
		if (items != null && items.size() > 0) {
			for (WallItem item : items) {
				if (!wallItemIds.contains(item.getId())) {
					this.wallItems.add(item);
					wallItemIds.add(item.getId());
				} else {
					Logger.i("has same item:", "" + item.getId());
				}

			}
		}
	}

	/**
	 * Same effect as addWallItems(null, true): both the list and the duplicate-check ids are
	 * reset.
	 */
	public void clearItems() {
		wallItems.clear();
		wallItemIds.clear();
	}

	/**
	 * Returns the tab last chosen, either by setSeletedPosition or by a tap on the indicator.
	 */
	public int getSeletedPosition() {
		return selectedPosition;
	}

	public void setSeletedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public ShopInfo getShopInfo() {
		return shopInfo;
	}

	public void setShopInfo(ShopInfo shopInfo) {
		this.shopInfo = shopInfo;
	}

	public List<SortBar> getSortBars() {
		return sortBars;
	}

	/**
	 * Stores the caller's list as given. The indicator reads it on the next bind of position 1.
	 */
	public void setSortBars(List<SortBar> sortBars) {
		this.sortBars = sortBars;
	}

	public boolean isEnd() {
		return isEnd;
	}

	/**
	 * Takes effect on the next footer bind, so the caller must refresh that row for the change to
	 * show.
	 */
	public void setIsEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	public void setOnSortBarClickListener(OnSortBarClickListener onSortBarClickListener) {
		this.onSortBarClickListener = onSortBarClickListener;
	}

	public interface OnSortBarClickListener {
		void onSortBarClick(int position);
	}

	/**
	 * First half of a flip. The container turns from start to end (0 to ±90) about its centre at
	 * depth 310, accelerating, and fillAfter holds it edge-on. The end listener then swaps the
	 * icon and runs the second half from the opposite edge back to 0. The result reads as one
	 * continuous turn: -90 is followed by 90 to 0, and 90 is followed by -90 to 0. The position
	 * argument is an index into wallItems, not an adapter position.
	 */
	private void applyRotation(final ViewGroup mContainer, final int position, final ImageView imageView, int duration, float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotate = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotate.setDuration(duration);
		rotate.setFillAfter(true);
		rotate.setInterpolator(new AccelerateInterpolator());
		rotate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At this point the flag still holds the state before the tap, because
				// dealFavClick, which toggles it, runs only inside the posted second half.
				WallItem info = wallItems.get(position);
				if (!info.isFavorited()) {//执行添加回滚动画
					// Posting defers the icon swap and the second half until after the current
					// animation callback returns. The centre is read again there from the
					// container's size at that time.
					mContainer.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageResource(R.drawable.goods_like_pro);

							final float centerX = mContainer.getWidth() / 2.0f;
							final float centerY = mContainer.getHeight() / 2.0f;

							Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
							rotation.setDuration(300);
							rotation.setFillAfter(true);
							rotation.setInterpolator(new DecelerateInterpolator());
							mContainer.startAnimation(rotation);
							// The favourite is toggled only once the return spin has started, so
							// the state change always follows the visual flip.
							dealFavClick(position);
						}
					});
				}else{//执行删除回滚动画
					mContainer.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageResource(R.drawable.goods_like_nor);
							final float centerX = mContainer.getWidth() / 2.0f;
							final float centerY = mContainer.getHeight() / 2.0f;

							Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
							rotation.setDuration(300);
							rotation.setFillAfter(true);
							rotation.setInterpolator(new DecelerateInterpolator());
							mContainer.startAnimation(rotation);
							dealFavClick(position);
						}
					});
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		mContainer.startAnimation(rotate);
	}

	/**
	 * Posts the item id to the cancel endpoint. On success it switches to the UI thread, clears
	 * the flag and records the new count in FavCache, which onBindWallItem reads for logged-in
	 * users. It then broadcasts favorite_del_action with the item's id and cid, and shows a toast
	 * through BaseActivity, so the activity must be one. On failure it only logs the message.
	 */
	private void delNetFav(final String itemId, final int position){
		BaseReq req = new BaseReq();
		req.addContent("itemId",itemId);
		HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {
			@Override
			public void onResponse(final boolean result, final Object msgOrBean) {
				if (result) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							wallItems.get(position).setFavorited(false);
							int count = 0;
							// The server count is used when the response object is present.
							// Otherwise the local favNum is decremented and reused; a favNum of 13
							// becomes 12 on both the item and the cache.
							if (null != msgOrBean){
								FavItemResp resp = (FavItemResp)msgOrBean;
								count = resp.getFavNum();
							}else{
								wallItems.get(position).setFavNum(wallItems.get(position).getFavNum() - 1);
								count = wallItems.get(position).getFavNum();
							}

							FavCache.addSingleItemNetFavChange(itemId, false, count);

							Intent intent = new Intent("favorite_del_action");
							intent.putExtra("item_id", itemId);
							intent.putExtra("item_cid", wallItems.get(position).getcId());
							activity.sendBroadcast(intent);
							((BaseActivity)activity).showToast(activity.getString(R.string.cancel_fav_success));
						}
					});
				} else {
					Logger.error(msgOrBean.toString());
				}
			}
		},req.getContent());
	}

	/**
	 * Mirrors delNetFav for the add endpoint, without a toast. The fallback count is favNum + 1
	 * and the item's own favNum is left alone, so a favNum of 12 records 13 in FavCache while the
	 * item keeps 12.
	 */
	private void addFavNet(final String itemId, final int position){
		BaseReq req = new BaseReq();
		req.addContent("itemId",itemId);
		HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_ADD, HttpType.POST, FavItemResp.class, new NetworkCallback() {
			@Override
			public void onResponse(final boolean result, final Object msgOrBean) {
				if (result) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							wallItems.get(position).setFavorited(true);
							int count = 0;
							if (null != msgOrBean){
								FavItemResp resp = (FavItemResp)msgOrBean;
								count = resp.getFavNum();
							}else{
								count = wallItems.get(position).getFavNum() + 1;
							}

							FavCache.addSingleItemNetFavChange(itemId, true, count);
							Intent intent = new Intent("favorite_add_action");
							intent.putExtra("item_id", itemId);
							intent.putExtra("item_cid", wallItems.get(position).getcId());
							activity.sendBroadcast(intent);
						}
					});
				} else {
					Logger.error(msgOrBean.toString());
				}
			}
		},req.getContent());
	}

	/**
	 * Toggles the favourite for wallItems[position]. An empty id stops here, after the icon has
	 * already flipped. Logged in, the request is sent and the flag is flipped at once, ahead of
	 * the response. Logged out, FavCache decides the current state, is updated directly, and the
	 * matching add or delete broadcast carries the id and cid.
	 */
	private void dealFavClick(final int position){
		if (wallItems.get(position) != null){
			final String id = wallItems.get(position).getId();
			if (TextUtils.isEmpty(id)){
				return;
			}
			if (XsjApp.getInstance().isLogin()){
				// Both branches flip the flag immediately, and the network callback sets the same
				// value again on success, so the next tap reads the new state even before the
				// server answers.
				if (wallItems.get(position).isFavorited()){
					delNetFav(id,position);
					wallItems.get(position).setFavorited(false);
				}else{
					addFavNet(id,position);
					wallItems.get(position).setFavorited(true);
				}
			}else{
				boolean isFav = FavCache.isSingleItemFaved(id);
				if (!isFav) {
					wallItems.get(position).setFavorited(true);
					FavCache.addFavSingleItem(id, wallItems.get(position).getcId());
					Intent intent = new Intent("favorite_add_action");
					intent.putExtra("item_id", wallItems.get(position).getId());
					intent.putExtra("item_cid", wallItems.get(position).getcId());
					activity.sendBroadcast(intent);
				}else{
					FavCache.delFavSingleItem(id);
					// dealFavClick already runs on the UI thread from the posted runnable, so
					// runOnUiThread shows the toast right away.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((BaseActivity)activity).showToast(activity.getString(R.string.cancel_fav_success));
						}
					});
					wallItems.get(position).setFavorited(false);
					Intent intent = new Intent("favorite_del_action");
					intent.putExtra("item_id", wallItems.get(position).getId());
					intent.putExtra("item_cid", wallItems.get(position).getcId());
					activity.sendBroadcast(intent);
				}
			}
		}
	}

}
