/*
 * Feeds a RecyclerView with a list of goods that has no duplicate item ids, followed by one footer
 * row that shows either a loading spinner or an end-of-list tip. setGoods replaces the list and
 * addGoods appends to it. Both skip any item whose id is already in the shared ids set, and
 * neither calls a notify method, so the caller must refresh the view afterwards. getItemViewType
 * treats every position below the goods count as a good and the last position as the footer, and
 * onBindViewHolder sends each holder to the matching bind method. The favourite count shown for
 * each item depends on login state.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.SingleGood;
import com.lorridor.database.dao.FavorDao;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.SingleGoodViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShopGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item ids already present in goods, kept in step with it so that addGoods can reject items
     * repeated across pages.
     */
    private Set<String> ids = new HashSet<>();
    private List<SingleGood> goods = new ArrayList<>();
    private Context context;

    private static final int TYPE_GOOD = 0;
    private static final int TYPE_FOOT = 1;

    private int width;

    private int height;

    private boolean isEnd;

    public ShopGoodsAdapter(Context context) {
        this.context = context;
        // Each cell gets half the screen width minus one space_20px dimension, and a height 1.3
        // times that width. For example, a 1080px screen with a 20px dimension gives width 520 and
        // height (int)(520 * 1.3) = 676.
        width = (ScreenUtils.instance(context).getScreenWidth() / 2) - context.getResources()
                .getDimensionPixelSize(R.dimen.space_20px);
        height = (int) (width * 1.3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder holder;
        switch (viewType) {
            case TYPE_GOOD:
                holder = new SingleGoodViewHolder(context, parent);
                break;
            case TYPE_FOOT:
                holder = new FooterViewHolder(context, parent);
                break;
            default:
                holder = new BlankVH(context, parent);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case TYPE_GOOD:
                bindGoodsVH(holder, position);
                break;
            case TYPE_FOOT:
                bindFootVH(holder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // There is always one extra row for the footer, even when goods is empty; bindFootVH hides
        // it in that case.
        return goods.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        int type;
        // Positions 0 to size-1 are goods, and position size is the footer.
        if (position < goods.size()) {
            type = TYPE_GOOD;
        } else {
            type = TYPE_FOOT;
        }

        return type;
    }

    private void bindGoodsVH(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SingleGoodViewHolder) {

            SingleGoodViewHolder vh = (SingleGoodViewHolder) holder;

            if (position < goods.size()) {
                vh.llFav.setVisibility(View.INVISIBLE);

                final SingleGood item = goods.get(position);

                // The view's existing LayoutParams object is changed in place to the fixed cell
                // size.
                ViewGroup.LayoutParams params = vh.image.getLayoutParams();
                params.width = width;
                params.height = height;

                vh.image.setAspectRatio(item.getW() * 1.0f / item.getH());
                // Images taller than the cell's 1.3 height-to-width ratio are cropped and shorter
                // ones are fitted. For example, 400x600 gives 1.5, so CENTER_CROP; 600x600 gives
                // 1.0, so FIT_CENTER.
                if (item.getH() * 1.0f / item.getW() > 1.3f) {
                    vh.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                } else {
                    vh.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                }
                FrescoUtils.loadSimpleDraweeViewByTag(vh.image, item.getImageSrc());

                vh.title.setText(item.getTitle());
                vh.price.setText(item.getPrice());

                if (!TextUtils.isEmpty(item.getDesc())) {
                    String text = "“" + item.getDesc() + "”";
                    vh.intro.setText(text);
                    vh.intro.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the space the intro takes up, unlike GONE.
                    vh.intro.setVisibility(View.INVISIBLE);
                }

                vh.shop.setText(item.getShopName());

                // Every branch sets the compound drawables, so a recycled holder never keeps the
                // badge from an earlier verified item.
                if (item.isVerified()) {

                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_shop_verify);

                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        vh.shop.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        vh.shop.setCompoundDrawables(null, null, null, null);
                    }
                } else {
                    vh.shop.setCompoundDrawables(null, null, null, null);
                }

                // Logged-in users see the stored count. Guests with a local FavorDao record see
                // one more, and the item is marked as favourited.
                if (XsjApp.getInstance().isLogin()) {
                    vh.favCount.setText(String.valueOf(item.getCFav()));
                } else {
                    if (FavorDao.getInstance().getFavorByItemId(item.getItemId())) {
                        item.setIsFavorited(true);
                        vh.favCount.setText(String.valueOf(item.getCFav() + 1));
                    } else {
                        vh.favCount.setText(String.valueOf(item.getCFav()));
                    }
                }

                if (!TextUtils.isEmpty(item.getCategory())) {
                    vh.llTag.setVisibility(View.VISIBLE);
                    vh.tvTag.setText(item.getCategory());
                } else {
                    vh.llTag.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticsUtils.addChosenListItemClick(context, item.getItemId(), item.getType());
                        // Casting context to BaseActivity requires the adapter to have been
                        // created with a BaseActivity.
                        UIHelper.jumpByUri((BaseActivity) context, item.getLink());
                    }
                });

                vh.llFav.setVisibility(View.VISIBLE);

                // The reference row is shown only when both the avatar and the name are non-empty.
                if (!TextUtils.isEmpty(item.getReferenceAvatar()) && !TextUtils.isEmpty(item.getReferenceName())) {
                    vh.llShareReference.setVisibility(View.VISIBLE);
                    vh.avatar.setVisibility(View.VISIBLE);
                    vh.avatar.setAspectRatio(1.0f);
                    FrescoUtils.loadSimpleDraweeViewByTag(vh.avatar, item.getReferenceAvatar());

                    vh.tvNickname.setVisibility(View.VISIBLE);
                    vh.tvNickname.setText(item.getReferenceName());
                } else {
                    vh.llShareReference.setVisibility(View.GONE);
                    vh.tvNickname.setVisibility(View.GONE);
                    vh.avatar.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(item.getIcon())) {
                    vh.icon.setVisibility(View.VISIBLE);
                    vh.icon.setAspectRatio(1.0f);
                    FrescoUtils.loadSimpleDraweeViewByTag(vh.icon, item.getIcon());
                } else {
                    vh.icon.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindFootVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;

            // The footer is hidden while there are no goods, so an empty list shows nothing.
            if (goods.size() < 1) {
                vh.rvFooter.setVisibility(View.GONE);
            } else {
                vh.rvFooter.setVisibility(View.VISIBLE);
                if (!isEnd) {
                    vh.pb.setVisibility(View.VISIBLE);
                    vh.tipText.setText(context.getResources().getString(R.string.load_more));
                } else {
                    vh.pb.setVisibility(View.GONE);
                    vh.tipText.setText(context.getResources().getString(R.string.no_more_tip));
                }
            }
        }
    }

    /**
     * Duplicates are also dropped within the incoming list; ids [a, b, a] give goods [a, b].
     */
    public void setGoods(List<SingleGood> singleGoods) {
        ids.clear();
        goods.clear();

        for (SingleGood singleGood : singleGoods) {
            if (!ids.contains(singleGood.getItemId())) {
                goods.add(singleGood);
                ids.add(singleGood.getItemId());
            }
        }
    }

    /**
     * Existing ids are kept, so items already shown are skipped when a later page repeats them.
     */
    public void addGoods(List<SingleGood> singleGoods) {

        for (SingleGood singleGood : singleGoods) {
            if (!ids.contains(singleGood.getItemId())) {
                goods.add(singleGood);
                ids.add(singleGood.getItemId());
            }
        }
    }

    /**
     * Only the first good with this id is touched, and id must be non-null. The stored count rises
     * only for logged-in users. The refresh runs in both cases, so for guests bindGoodsVH re-reads
     * FavorDao to add the one.
     */
    public void addItemFavCount(String id) {
        for (SingleGood good : goods) {
            if (id.equals(good.getItemId())) {
                if (XsjApp.getInstance().isLogin()) {
                    good.setCFav(good.getCFav() + 1);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The same as addItemFavCount, but it decreases the stored count for logged-in users.
     */
    public void delItemFavCount(String id) {
        for (SingleGood good : goods) {
            if (id.equals(good.getItemId())) {
                if (XsjApp.getInstance().isLogin()) {
                    good.setCFav(good.getCFav() - 1);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * No refresh is triggered here; the footer text changes the next time it is bound.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }
}
