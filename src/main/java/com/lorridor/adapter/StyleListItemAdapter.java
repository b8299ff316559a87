/*
 * Feeds a RecyclerView of style entries. Each entry row has an image gallery, a description, up to
 * two preview comments and favourite, comment and share buttons; the list ends in a footer, or
 * shows a single placeholder row when empty. Items arrive through setStyleListItems or
 * addStyleListItems, which drop entries whose style id is already held, and styleIds mirrors the
 * list's ids for that check. getItemCount and getItemViewType read isEmpty and the list size to
 * choose between placeholder, item rows and footer, and onCreateViewHolder and onBindViewHolder
 * follow that choice. A favourite tap runs a two-half flip animation, then dealFavClick stores the
 * change in the local table or sends it to the server and announces it by broadcast.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.Comment;
import com.lorridor.bean.StyleImageInfo;
import com.lorridor.bean.StyleListItem;
import com.lorridor.database.dao.StyleFavDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.utils.Rotate3dAnimation;
import com.lorridor.ui.widget.ImageGallery;
import com.lorridor.ui.widget.ShareDialog;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.StyleListItemViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Row types: item rows use the default view type 0, the placeholder uses EMPTY and the trailing
 * footer uses FOOTER, so the two constants must stay distinct from 0 and from each other.
 */
public class StyleListItemAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order; index i here is adapter position i, and the footer sits at position
     * size().
     */
    private List<StyleListItem> styleListItems = new ArrayList<>();
    /**
     * Style ids held in styleListItems, kept in step by the set, add and remove methods so a
     * duplicate id is rejected with one set lookup per item.
     */
    private Set<String> styleIds = new HashSet<>();
    private Activity activity;
    /**
     * True when the last setStyleListItems or removeStyleItemById call left no rows; it switches
     * the adapter to a single placeholder row.
     */
    private boolean isEmpty;
    private String emptyText;
    private static final int EMPTY = 1;
    private static final int FOOTER = 2;
    /**
     * Set by the caller through setIsEnd and read only when the footer is bound.
     */
    private boolean isEnd;

    /**
     * The activity is used for inflating, resources, starting screens and broadcasts; dealFavClick
     * and cancelNetFav cast it to BaseActivity for toasts, so those paths expect that type.
     */
    public StyleListItemAdapter(Activity activity, String emptyText) {
        this.activity = activity;
        this.emptyText = emptyText;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The placeholder needs both the empty flag and the EMPTY type; the footer is checked
        // next, and every other type gets an item row.
        if (isEmpty && viewType == EMPTY) {
            View v = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.empty_view, parent, false);
            holder = new EmptyViewHolder(v);
        } else if (viewType == FOOTER) {
            holder = new FooterViewHolder(activity, parent);
        } else {
            holder = new StyleListItemViewHolder(activity.getApplicationContext(), parent);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StyleListItemViewHolder) {
            // Guards against a stale position that no longer indexes the list, e.g. position 5
            // after the list shrank to 3 rows.
            if (styleListItems == null || styleListItems.size() <= position || position < 0) {
                return;
            }
            final StyleListItem item = styleListItems.get(position);
            final StyleListItemViewHolder viewHolder = ((StyleListItemViewHolder) holder);
            // Rows without images are left as last bound, since the gallery below and the share
            // action read the first image.
            if (item.getStyleImages() == null || item.getStyleImages().isEmpty()) {
                return;
            }
            // The holder is recycled, so its URL list is cleared before being refilled with this
            // item's image URLs in order.
            viewHolder.styleItemImages.clear();
            for (StyleImageInfo styleImageInfo : item.getStyleImages()) {
                viewHolder.styleItemImages.add(styleImageInfo.getImageUrl());
            }
            // Label positions and the width and height used to size the gallery come from the
            // first image only.
            StyleImageInfo firstImageInfo = item.getStyleImages().get(0);
            viewHolder.imageGallery.setImages(styleListItems.get(position).getStyleImages(), viewHolder.styleItemImages,
                    firstImageInfo.getStyleLabelInfos(), firstImageInfo.getImageWidth(),
                    firstImageInfo.getImageHegiht());
            // Swiping between pages is allowed only when the item has at least two images.
            viewHolder.selfLinearLayout.setCanTransfer(styleListItems.get(position).getStyleImages().size() > 1);
            // A tap on the gallery opens the item's link; an exception from parsing or launching
            // is caught and printed, and because the statistic is recorded after the launch, a
            // failed launch records nothing.
            viewHolder.imageGallery.setOnSingleTouchListener(new ImageGallery.OnSingleTouchListener() {
                @Override
                public void onSingleTouch(int position) {
                    try {
                        UIHelper.startActivity(activity, Uri.parse(item.getLink()));
                        StatisticsUtils.addStyleListItemClickEvent(activity.getApplicationContext(), item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A count of zero shows blank text rather than 0; a count of 7 shows 7.
            if (item.getCommentCount() != 0) {
                viewHolder.tvCommentNum.setText("" + item.getCommentCount());
            } else {
                viewHolder.tvCommentNum.setText("");
            }
            if (!TextUtils.isEmpty(item.getDesc())) {
                viewHolder.tvDesc.setText(item.getDesc());
                viewHolder.tvDesc.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvDesc.setVisibility(View.GONE);
            }
            // Tapping the row outside the gallery records the click first and then opens the same
            // link.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.addStyleListItemClickEvent(activity.getApplicationContext(), item);
                    UIHelper.startActivity(activity, Uri.parse(item.getLink()));
                }
            });
            // Fills or hides the two preview comment rows for this item.
            setComment(item, viewHolder);
            // The comment button and the preview area below both open the link with the boolean
            // extra scroll_to_comment set to true, then record a comment click.
            viewHolder.llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("scroll_to_comment", true);
                    UIHelper.startActivity(activity, Uri.parse(item.getLink()), bundle);
                    StatisticsUtils.addStyleCommentClick(activity.getApplicationContext(), item);
                }
            });
            viewHolder.rlComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("scroll_to_comment", true);
                    UIHelper.startActivity(activity, Uri.parse(item.getLink()), bundle);
                    StatisticsUtils.addStyleCommentClick(activity.getApplicationContext(), item);
                }
            });
            // The first flip half turns toward 90 degrees for a favourited item and toward -90 for
            // one that is not; applyRotation performs the favourite action once that half ends.
            // The position used is the one captured at bind time.
            viewHolder.llFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isFavorited()) {
                        applyRotation(position, viewHolder.tvFavNum, viewHolder.flFavContainer, viewHolder.ivStyleFav,
                                300, 0, 90);
                    } else {
                        applyRotation(position, viewHolder.tvFavNum, viewHolder.flFavContainer, viewHolder.ivStyleFav,
                                300, 0, -90);
                    }
                }
            });
            // Signed-out users keep favourites only in the local table, so the local row decides
            // the icon and is copied into item.isFavorited, which the click handler above and
            // dealFavClick read. A locally favourited item shows its count plus one, e.g. favCount
            // 12 shows 13.
            if (!XsjApp.getInstance().isLogin()) {
                if (StyleFavDao.getInstance().getFavorByItemId(item.getStyleId())) {
                    viewHolder.ivStyleFav.setImageDrawable(activity.getResources()
                            .getDrawable(R.drawable.detail_like_pro));
                    item.setIsFavorited(true);
                    viewHolder.tvFavNum.setText("" + (item.getFavCount() + 1));
                } else {
                    viewHolder.ivStyleFav.setImageDrawable(activity.getResources()
                            .getDrawable(R.drawable.detail_like_nor));
                    item.setIsFavorited(false);
                    viewHolder.tvFavNum.setText("" + item.getFavCount());
                }
            } else {
                // Signed-in users get the flag and count straight from the item, as changed by
                // addFavByStyleId and cancelFavByStyleId.
                viewHolder.tvFavNum.setText("" + item.getFavCount());
                if (item.isFavorited()) {
                    viewHolder.ivStyleFav.setImageDrawable(activity.getResources()
                            .getDrawable(R.drawable.detail_like_pro));
                } else {
                    viewHolder.ivStyleFav.setImageDrawable(activity.getResources()
                            .getDrawable(R.drawable.detail_like_nor));
                }
            }
            // The share action uses the first image, which exists because binding stopped earlier
            // for items without images; the description becomes the share title, or a default
            // string when it is blank.
            viewHolder.llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareDialog shareDialog = new ShareDialog(activity, "share_from_style_list");
                    shareDialog.setShareDes(activity.getResources().getString(R.string.share_default_title));
                    shareDialog.setShareLink(item.getShareLink());
                    shareDialog.setShareImgUrl(item.getStyleImages().get(0).getImageUrl());
                    if (!TextUtils.isEmpty(item.getDesc())) {
                        shareDialog.setShareTitle(item.getDesc());
                    } else {
                        shareDialog.setShareTitle(activity.getResources().getString(R.string.share_default_des));
                    }
                    shareDialog.dialogShow();
                }
            });
        } else if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).tvEmpty.setVisibility(View.VISIBLE);
            ((EmptyViewHolder) holder).tvEmpty.setText(emptyText);
        } else if (holder instanceof FooterViewHolder) {
            // The footer hides its spinner and shows the no-more text once isEnd is set, otherwise
            // it shows the spinner with the load-more text.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            if (isEnd) {
                footerViewHolder.pb.setVisibility(View.GONE);
                footerViewHolder.tipText.setText(R.string.no_more);
            } else {
                footerViewHolder.pb.setVisibility(View.VISIBLE);
                footerViewHolder.tipText.setText(R.string.load_more);
            }
        }
    }

    private void proLoadImage(final int position) {
        if (styleListItems == null || styleListItems.size() <= position || position < 0) {
            return;
        }
        StyleListItem item = styleListItems.get(position);
        if (item.getStyleImages() == null || item.getStyleImages().size() <= 0) {
            return;
        }

        String imageUrl = item.getStyleImages().get(0).getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setAutoRotateEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.prefetchToBitmapCache(imageRequest, activity.getApplicationContext());
    }

    /**
     * Fills the preview area with at most the first two comments; with no comments the whole area
     * is hidden and the rows inside are left untouched.
     */
    private void setComment(final StyleListItem item, StyleListItemViewHolder viewHolder) {
        if (item.getComments() == null || item.getComments().size() <= 0) {
            viewHolder.rlComment.setVisibility(View.GONE);
            return;
        }
        viewHolder.rlComment.setVisibility(View.VISIBLE);
        // Always true here since the empty case has returned; a null first entry hides the first
        // row.
        if (item.getComments().size() >= 1) {
            Comment firstComment = item.getComments().get(0);
            if (firstComment != null) {
                viewHolder.tvFirstCommentContent.setVisibility(View.VISIBLE);
                viewHolder.ivFirstCommentAvatar.setVisibility(View.VISIBLE);
                viewHolder.tvFirstCommentContent.setText(firstComment.getContent());
                // The avatar image is set only when its URL is non-empty.
                if (!TextUtils.isEmpty(firstComment.getAvatar())) {
                    viewHolder.ivFirstCommentAvatar.setImageURI(Uri.parse(firstComment.getAvatar()));
                }
            } else {
                viewHolder.tvFirstCommentContent.setVisibility(View.GONE);
                viewHolder.ivFirstCommentAvatar.setVisibility(View.GONE);
            }
        }

        // With fewer than two comments, or a null second entry, the second row is hidden so a
        // recycled holder does not keep a comment from an earlier item.
        if (item.getComments().size() >= 2) {
            Comment secondComment = item.getComments().get(1);
            if (secondComment != null) {
                viewHolder.tvSecondCommentContent.setVisibility(View.VISIBLE);
                viewHolder.ivSecondCommentAvatar.setVisibility(View.VISIBLE);
                viewHolder.tvSecondCommentContent.setText(secondComment.getContent());
                if (!TextUtils.isEmpty(secondComment.getAvatar())) {
                    viewHolder.ivSecondCommentAvatar.setImageURI(Uri.parse(secondComment.getAvatar()));
                }
            } else {
                viewHolder.tvSecondCommentContent.setVisibility(View.GONE);
                viewHolder.ivSecondCommentAvatar.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tvSecondCommentContent.setVisibility(View.GONE);
            viewHolder.ivSecondCommentAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces all rows: the list and the id set are both cleared, then items are kept in order
     * with later repeats of a style id dropped and logged, e.g. ids A, B, A give rows A, B. It
     * does not call any notify method itself.
     */
    public void setStyleListItems(List<StyleListItem> styleListItems) {
        this.styleListItems.clear();
        styleIds.clear();
        if (styleListItems != null && styleListItems.size() > 0) {
            for (StyleListItem item : styleListItems) {
                if (!styleIds.contains(item.getStyleId())) {
                    this.styleListItems.add(item);
                    styleIds.add(item.getStyleId());
                } else {
                    try {
                        Logger.debug("has same item:" + item.getStyleId());
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                }
            }
        }
        // Null or empty input leaves isEmpty true, which makes the adapter show only the
        // placeholder.
        isEmpty = this.styleListItems == null || this.styleListItems.size() == 0;
    }

    /**
     * An empty adapter yields one placeholder row; otherwise one row per item plus the footer,
     * e.g. 3 items give 4 rows with the footer at position 3.
     */
    @Override
    public int getItemCount() {
        if (isEmpty) {
            return 1;
        } else {
            return styleListItems == null ? 0 : styleListItems.size() + 1;
        }
    }

    /**
     * EMPTY needs both the flag and an empty list; a position equal to the list size is the
     * footer; every other position gets the superclass's default type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (isEmpty && (styleListItems == null || styleListItems.size() == 0)) {
            return EMPTY;
        }
        if (styleListItems != null && position == styleListItems.size()) {
            return FOOTER;
        }
        return super.getItemViewType(position);
    }

    /**
     * Appends rows, skipping any style id already present or repeated within the batch. isEmpty is
     * recomputed only by setStyleListItems and removeStyleItemById, and no notify method is called
     * here.
     */
    public void addStyleListItems(List<StyleListItem> styles) {
        if (styles != null && styles.size() > 0) {
            for (StyleListItem item : styles) {
                if (!styleIds.contains(item.getStyleId())) {
                    styleListItems.add(item);
                    styleIds.add(item.getStyleId());
                } else {
                    try {
                        Logger.debug("has same item:" + item.getStyleId());
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                }
            }
        }
    }

    /**
     * Announces an added favourite for one style id with the action style_favorite_add_action and
     * the extra bundle_style_id; sendDelBroadcast below mirrors it with style_favorite_del_action.
     */
    private void sendAddBroadcast(String styleId) {
        Intent intent = new Intent("style_favorite_add_action");
        intent.putExtra("bundle_style_id", styleId);
        activity.sendBroadcast(intent);
    }

    private void sendDelBroadcast(String styleId) {
        Intent intent = new Intent("style_favorite_del_action");
        intent.putExtra("bundle_style_id", styleId);
        activity.sendBroadcast(intent);
    }

    /**
     * Removes the first row with this id and drops the id from styleIds, then recomputes isEmpty
     * and returns it. styleId must be non-null because equals is called on it.
     */
    public boolean removeStyleItemById(String styleId) {
        for (StyleListItem item : styleListItems) {
            if (styleId.equals(item.getStyleId())) {
                styleListItems.remove(item);
                styleIds.remove(styleId);
                // Leaving the loop right after the removal is required: continuing a for-each over
                // a list changed inside it throws ConcurrentModificationException.
                break;
            }
        }
        isEmpty = styleListItems.size() == 0;
        return isEmpty;
    }

    /**
     * Returns the live list itself, so rows changed through it bypass styleIds.
     */
    public List<StyleListItem> getStyleListItems() {
        return styleListItems;
    }

    /**
     * Clears the favourite flag on the first row with this id. When needChangeNum is set the count
     * drops by one but never below zero, so 1 becomes 0 and 0 stays 0. Blank ids are ignored and
     * no notify method is called.
     */
    public void cancelFavByStyleId(String styleId, boolean needChangeNum) {
        if (TextUtils.isEmpty(styleId) || styleListItems == null) {
            return;
        }
        for (StyleListItem styleListItem : styleListItems) {
            if (styleId.equals(styleListItem.getStyleId())) {
                styleListItem.setIsFavorited(false);

                if (needChangeNum) {
                    int count = styleListItem.getFavCount();
                    if (count > 0) {
                        styleListItem.setFavCount(--count);
                    }
                }
                return;
            }
        }
    }

    /**
     * Sets the flag on the first matching row and, when needChangeNum is set, raises a
     * non-negative count by one, e.g. 4 becomes 5; a negative count is left unchanged.
     */
    public void addFavByStyleId(String styleId, boolean needChangeNum) {
        if (TextUtils.isEmpty(styleId) || styleListItems == null) {
            return;
        }
        for (StyleListItem styleListItem : styleListItems) {
            if (styleId.equals(styleListItem.getStyleId())) {
                styleListItem.setIsFavorited(true);

                if (needChangeNum) {
                    int count = styleListItem.getFavCount();
                    if (count >= 0) {
                        styleListItem.setFavCount(++count);
                        Logger.i("add_count", "1");
                    }
                }
                return;
            }
        }
    }

    /**
     * 翻转动画
     **/
    private void applyRotation(final int position, final TextView textView, final ViewGroup mContainer,
                               final ImageView imageView, int animDur, float fromDegrees, float endDegrees) {
        // The row is fetched by its bind-time position when the flip starts and kept for the end
        // callback, so the later step acts on that same item even if rows shift in between.
        final StyleListItem item = styleListItems.get(position);
        // The rotation pivots on the container's centre, measured when the flip starts.
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(fromDegrees, endDegrees, centerX, centerY, 310.0f, true);
        rotation.setDuration(animDur);
        // Fill-after holds the container at its end angle until the posted second half starts, so
        // it does not snap back in between.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The item is the one at the clicked position when the flip began, and its current
                // index is looked up again before the toggle. The item's isFavorited still holds the
                // pre-click state here, because dealFavClick runs only after this.
                if (!item.isFavorited()) {
                    // Posting runs the second half on a later pass of the UI loop, after this
                    // callback returns; it starts from 90 degrees here and from -90 in the other
                    // branch, and decelerates back to 0 over 300 ms.
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0f, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            // indexOf finds the item's current row; -1 means it was removed
                            // meanwhile, and the favourite action is then skipped.
                            int current = styleListItems.indexOf(item);
                            if (current >= 0) {
                                dealFavClick(current);
                            }
                        }
                    });
                } else {
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation =
                                    new Rotate3dAnimation(-90, 0f, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            int current = styleListItems.indexOf(item);
                            if (current >= 0) {
                                dealFavClick(current);
                            }
                        }
                    });
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mContainer.startAnimation(rotation);
    }

    /**
     * Signed-out users toggle the row in the local table by whether it is already there, recording
     * statistics and broadcasting the change. Signed-in users send an add or cancel request to the
     * server, chosen by item.isFavorited. The item's own flag and count are not changed here.
     */
    private void dealFavClick(int position) {
        final StyleListItem item = styleListItems.get(position);
        if (!XsjApp.getInstance().isLogin()) {
            if (StyleFavDao.getInstance().getFavorByItemId(item.getStyleId())) {
                StyleFavDao.getInstance().deleteFavItemId(item.getStyleId());
                StatisticsUtils.addStyleListFavDel(activity.getApplicationContext(), item);
                ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                sendDelBroadcast(item.getStyleId());
            } else {
                StatisticsUtils.addStyleListFavAdd(activity.getApplicationContext(), item);
                StyleFavDao.getInstance().insertFavItem(item.getStyleId());
                sendAddBroadcast(item.getStyleId());

            }
        } else {
            if (item.isFavorited()) {
                cancelNetFav(position, item);
            } else {
                addNetFav(item);
            }
        }
    }

    /**
     * Posts the style id to the add endpoint. On success it broadcasts the add and records
     * statistics; on failure it logs the handle's text.
     */
    private void addNetFav(final StyleListItem item) {
        BaseReq req = new BaseReq();
        req.addContent("styleId", item.getStyleId());
        HttpConnection.getInstance()
                .sendPostReq(NetworkApi.STYLE_FAV_ADD, HttpType.POST, FavItemResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object handle) {
                        if (result) {
                            // Only the broadcast goes through runOnUiThread; the statistics call
                            // below runs on the callback's own thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendAddBroadcast(item.getStyleId());
                                }
                            });

                            StatisticsUtils.addStyleListFavAdd(activity.getApplicationContext(), item);
                        } else {
                            Logger.error(handle.toString());
                        }
                    }
                }, req.getContent());
    }

    /**
     * Posts the style id to the cancel endpoint. On success it shows a toast and broadcasts the
     * removal on the UI thread, then records statistics; on failure it logs the handle's text.
     */
    private void cancelNetFav(final int position, final StyleListItem item) {
        BaseReq req = new BaseReq();
        req.addContent("styleId", item.getStyleId());
        HttpConnection.getInstance()
                .sendPostReq(NetworkApi.STYLE_FAV_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object handle) {
                        if (result) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseActivity) activity).showToast(activity.getString(R
                                            .string.cancel_fav_success));
                                    sendDelBroadcast(item.getStyleId());
                                }
                            });

                            StatisticsUtils.addStyleListFavDel(activity.getApplicationContext(), item);
                        } else {
                            Logger.error(handle.toString());
                        }
                    }
                }, req.getContent());
    }

    public boolean isEnd() {
        return isEnd;
    }

    /**
     * Only stores the flag; the footer text and spinner change the next time the footer is bound.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }


    /**
     * Placeholder row inflated from empty_view; binding fills only tvEmpty, with the adapter's
     * emptyText.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvEmpty;
        public RelativeLayout llEmpty;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            tvEmpty = (TextView) itemView.findViewById(R.id.tv_empty);
            llEmpty = (RelativeLayout) itemView.findViewById(R.id.ll_empty);
        }
    }
}
