/*
 * Feeds a RecyclerView with a de-duplicated list of SingleGood entries followed by exactly one
 * footer row. getItemViewType picks a good card, a plain image card or the footer from each
 * entry's type string and position, and onCreateViewHolder and onBindViewHolder dispatch on that
 * same type to the matching holder and bind method. setItems replaces the list and addItems
 * appends to it; both filter on item id through the shared ids set. setIsEnd switches the footer
 * between its load-more and no-more text. Only the favourite-count methods call
 * notifyDataSetChanged, so callers must refresh the view themselves after the other setters.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.activity.MainActivity;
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

public class ChosenListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view types below are returned by getItemViewType; a null entry gets -1 there, which
     * falls through to the BlankVH default in onCreateViewHolder.
     */
    private static final int TYPE_GOOD = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_FOOT = 2;

    /**
     * items and ids stay in step: ids holds the id of every entry in items, which is how repeated
     * ids are skipped on both set and add.
     */
    private List<SingleGood> items = new ArrayList<>();
    private Set<String> ids = new HashSet<>();
    private Context context;
    private boolean isEnd;
    private int width;
    private int height;

    public ChosenListAdapter(Context context) {
        this.context = context;
        // Each card is half the screen width less the space_20px dimension, and 1.3 times as tall;
        // e.g. a 1080 px screen with a 20 px dimension gives 540 - 20 = 520 wide and (int) 676.0 =
        // 676 tall.
        width = ScreenUtils.instance(context).getScreenWidth() / 2 - context.getResources()
                .getDimensionPixelSize(R.dimen.space_20px);
        height = (int) (width * 1.3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // An unrecognised type, such as the -1 given to a null entry, gets a BlankVH, which no
        // bind method touches.
        switch (viewType) {
            case TYPE_GOOD:
                holder = new SingleGoodViewHolder(context, parent);
                break;
            case TYPE_IMAGE:
                holder = new ImageVH(LayoutInflater.from(context).inflate(com.lorridor.R.layout.item_image_vh_without_padding,
                        parent, false));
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
                bindGoodVH(holder, position);
                break;
            case TYPE_IMAGE:
                bindImageVH(holder,position);
                break;
            case TYPE_FOOT:
                bindFootVH(holder, position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, counted even when the list is empty; bindFootVH hides it in
        // that case.
        return items.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        // Positions past the list are the footer. Within the list, a type of exactly "item" gives
        // a good card and any other type string gives an image card.
        if (position < items.size()) {
            if (items.get(position) != null) {
                if (items.get(position).getType().equals("item")){
                    type = TYPE_GOOD;
                }else {
                    type = TYPE_IMAGE;
                }
            }
        } else {
            type = TYPE_FOOT;
        }
        return type;
    }

    private void bindGoodVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SingleGoodViewHolder) {
            final SingleGoodViewHolder vh = (SingleGoodViewHolder) holder;
            if (position < items.size()) {
                // The favourite block is hidden while the card is filled and shown again further
                // down, once binding has finished.
                vh.llFav.setVisibility(View.INVISIBLE);
                final SingleGood item = items.get(position);
                ViewGroup.LayoutParams params = vh.image.getLayoutParams();
                // Every good card uses the same precomputed cell size, while the aspect ratio
                // comes from the item's own width and height.
                params.width = width;
                params.height = height;
                vh.image.setAspectRatio(item.getW() * 1.0f / item.getH());
                // Images taller than the 1.3 cell ratio are cropped to fill the cell, and others
                // are fitted inside it; e.g. 400x600 gives 1.5, so CENTER_CROP, while 400x400
                // gives 1.0, so FIT_CENTER.
                if (item.getH() * 1.0f / item.getW() > 1.3f){
                    vh.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                }else {
                    vh.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                }
                FrescoUtils.loadSimpleDraweeViewByTag(vh.image, item.getImageSrc());
                vh.title.setText(item.getTitle());
                vh.price.setText(item.getPrice());
                // A non-empty description is wrapped in curly quotation marks; an empty one is
                // hidden with INVISIBLE, so the card keeps its space.
                if (!TextUtils.isEmpty(item.getDesc())) {
                    StringBuilder sb = new StringBuilder();
                    sb.append('\u201c').append(item.getDesc()).append('\u201d');
                    vh.intro.setText(sb.toString());
                    vh.intro.setVisibility(View.VISIBLE);
                } else {
                    vh.intro.setVisibility(View.INVISIBLE);
                }
                vh.shop.setText(item.getShopName());

                // Holders are recycled, so every branch sets the trailing drawable, clearing it
                // when not verified. The badge is bounded to its minimum intrinsic size because
                // setCompoundDrawables uses the bounds as given.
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

                // Logged in, the stored count is shown as is. Logged out, a favourite found in the
                // local FavorDao marks the item as favourited and shows one more than the stored
                // count without changing it; e.g. a count of 10 shows 11.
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
                if (!TextUtils.isEmpty(item.getCategory())){
                    vh.llTag.setVisibility(View.VISIBLE);
                    vh.tvTag.setText(item.getCategory());
                }else {
                    vh.llTag.setVisibility(View.GONE);
                }

                // The listener captures this bound item. It records the click for statistics, then
                // opens the item's link. Because context is cast to MainActivity, the adapter must
                // be built with that activity.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.addChosenListItemClick(context, item.getItemId(), item.getType());
                        UIHelper.jumpByUri((MainActivity) context,item.getLink());
                    }
                });

                vh.llFav.setVisibility(View.VISIBLE);
                // The reference row appears only when both the avatar and the name are non-empty;
                // otherwise all three views are hidden, so a recycled card shows no stale
                // reference.
                if (!TextUtils.isEmpty(item.getReferenceAvatar()) && !TextUtils
                        .isEmpty(item.getReferenceName()))
                {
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
                // The icon is square, shown only when a URL is present and hidden otherwise.
                if (!TextUtils.isEmpty(item.getIcon())){
                    vh.icon.setVisibility(View.VISIBLE);
                    vh.icon.setAspectRatio(1.0f);
                    FrescoUtils.loadSimpleDraweeViewByTag(vh.icon, item.getIcon());
                }else {
                    vh.icon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holds the single drawee view of an image-only card, inflated from the
     * item_image_vh_without_padding layout.
     */
    class ImageVH extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;
        public ImageVH(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.iv_image);
        }
    }

    private void bindImageVH(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ImageVH){
            final ImageVH vh = (ImageVH) holder;
            if (position < items.size()) {
                final SingleGood item = items.get(position);
                // The aspect ratio is set only for a positive height, which avoids dividing by
                // zero; otherwise the holder keeps its previous ratio.
                if (item.getH() > 0){
                    vh.image.setAspectRatio(item.getW() * 1.0f / item.getH());
                }
                if (!TextUtils.isEmpty(item.getImageSrc())){
                    FrescoUtils.loadSimpleDraweeViewByTag(vh.image, item.getImageSrc());
                }
                // Image cards record the same statistics event and open the same link as good
                // cards.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.addChosenListItemClick(context, item.getItemId(), item.getType());
                        UIHelper.jumpByUri((MainActivity) context,item.getLink());
                    }
                });
            }
        }
    }

    private void bindFootVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;
            // The footer is hidden while there are no items. Otherwise it shows a spinner and the
            // load-more text until setIsEnd(true), then the no-more text.
            if (items.size() < 1) {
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
     * Both collections are cleared, and only the first entry for each id is kept; e.g. ids A, B, A
     * become A, B.
     */
    public void setItems(List<SingleGood> goods) {
        ids.clear();
        items.clear();
        for (SingleGood good : goods) {
            if (!ids.contains(good.getItemId())) {
                ids.add(good.getItemId());
                items.add(good);
            }
        }
    }

    /**
     * Filters against ids already held, so an entry whose id is on screen already is dropped
     * rather than shown twice.
     */
    public void addItems(List<SingleGood> goods) {
        for (SingleGood good : goods) {
            if (!ids.contains(good.getItemId())) {
                ids.add(good.getItemId());
                items.add(good);
            }
        }
    }

    /**
     * Only the first entry with this id is affected, and id must not be null since equals is
     * called on it. The stored count rises only when logged in. The refresh runs either way, and
     * for a logged-out user it makes bindGoodVH re-read FavorDao.
     */
    public void addItemFavCount(String id) {
        for (SingleGood item : items) {
            if (!id.equals(item.getItemId())) {
                continue;
            }
            if (XsjApp.getInstance().isLogin()) {
                item.setCFav(item.getCFav() + 1);
            }
            notifyDataSetChanged();
            break;
        }
    }

    /**
     * Mirrors addItemFavCount, lowering the stored count by one when logged in and refreshing in
     * every case.
     */
    public void delItemFavCount(String id) {
        for (SingleGood item : items) {
            if (!id.equals(item.getItemId())) {
                continue;
            }
            if (XsjApp.getInstance().isLogin()) {
                item.setCFav(item.getCFav() - 1);
            }
            notifyDataSetChanged();
            break;
        }
    }

    /**
     * Does not refresh the footer; a later notify or rebind is needed for the new text to appear.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    /**
     * Returns the live backing list, not a copy, so changes to it bypass the ids set.
     */
    public List<SingleGood> getItems(){
        return items;
    }

}
