/*
 * Lists followed media accounts in a RecyclerView, followed by one footer row; binding that footer
 * also asks the OnLoadMoreListener for more. For a followed entry, its button opens a TipDialog;
 * confirming sends a MEDIA_UNFOLLOW request. On success, the entry's current position is found by
 * media id, passed to OnUnFollowListener and broadcast with the media id under the
 * "unfollow_action" action. The list is the caller's own object, stored by setMediaEntities;
 * addMediaEndtiies and removeMediaByPosition change it in place. No method here notifies the
 * RecyclerView after data changes.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.MediaInfo;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseResp;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.TipDialog;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.FollowViewHolder;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.MediaVH;

import java.util.List;

public class MyFollowAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_FOOT = 1;
    private static final int VIEW_TYPE_MEDIA = 2;

    /**
     * Null until setMediaEntities is called; while null the adapter reports no rows at all, not
     * even the footer.
     */
    private List<MediaInfo> mediaEntities;
    /**
     * Used for the display width, broadcasts and toasts; the toasts cast it to BaseActivity, so it
     * must be one.
     */
    private Activity activity;
    private Context context;

    private OnUnFollowListener onUnFollowListener;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Chooses between the load-more and no-more footer text.
     */
    private boolean isEnd = false;

    public MyFollowAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        switch (viewType) {
            case VIEW_TYPE_FOOT:
                baseViewHolder = new FooterViewHolder(context, parent);
                break;
            case VIEW_TYPE_MEDIA:
                baseViewHolder = new MediaVH(context, parent);
                break;
            default:
                baseViewHolder = new BlankVH(context, parent);
                break;
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType only ever returns the footer or media type, so both cases are covered.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_FOOT:
                onBindFootViewHolder(holder, position);
                break;
            case VIEW_TYPE_MEDIA:
                bindSingleWriter(holder, position);
                break;
        }

    }

    private void bindSingleWriter(RecyclerView.ViewHolder holderT, int position) {

        if (holderT instanceof MediaVH) {

            final MediaVH holder = (MediaVH) holderT;

            final MediaInfo mediaInfo = mediaEntities.get(position);
            if (mediaInfo != null) {
                FrescoUtils.loadCircleDraweeView(mediaInfo.getAvatar(), holder.avatar);
                // Roles 1, 2 and 4 show their own badge image; roles 0, 3 and any other value hide
                // it.
                switch (mediaInfo.getMediaRole()) {
                    case 0:
                    case 3:
                        holder.ivMediaRole.setVisibility(View.GONE);
                        break;

                    case 1:
                        holder.ivMediaRole.setVisibility(View.VISIBLE);
                        holder.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_1);
                        break;

                    case 2:
                        holder.ivMediaRole.setVisibility(View.VISIBLE);
                        holder.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_2);
                        break;

                    case 4:
                        holder.ivMediaRole.setVisibility(View.VISIBLE);
                        holder.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_4);
                        break;

                    default:
                        holder.ivMediaRole.setVisibility(View.GONE);
                        break;
                }
                holder.tvName.setText(mediaInfo.getName());
                if (TextUtils.isEmpty(mediaInfo.getReason())) {
                    holder.tvRecommendReason.setVisibility(View.GONE);
                } else {
                    holder.tvRecommendReason.setVisibility(View.VISIBLE);
                    holder.tvRecommendReason.setText(mediaInfo.getReason());
                }
                // The description line is always hidden in this list.
                holder.tvDesc.setVisibility(View.GONE);
                // Each count line is a label, a space and the number, for example the article
                // label followed by " 12".
                String articlCountStr = context.getResources().getString(R.string.article) + " " + mediaInfo.getCount();
                holder.tvArticleCount.setText(articlCountStr);
                String fansCountStr = context.getResources().getString(R.string.fans) + " " + mediaInfo.getFollowerCount();
                holder.tvFollowerCount.setText(fansCountStr);
                String zanCountStr = context.getResources().getString(R.string.zan) + " " + mediaInfo.getLikeCount();
                holder.tvLikeCount.setText(zanCountStr);
                // Only followed entries get their button text, selection and unfollow dialog set
                // here.
                if (mediaInfo.isFollowed()) {
                    holder.follow.setSelected(true);
                    holder.follow.setText(context.getResources().getString(R.string.follow_already));
                    holder.follow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    holder.follow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Dialog width is three quarters of the display width and height is
                            // three quarters of that, using integer division. For a 1080px
                            // display: 1080/4*3 = 810, then 810/4*3 = 202*3 = 606.
                            new TipDialog.Builder(context, R.style.reportdialog, activity
                                    .getWindowManager().getDefaultDisplay().getWidth() / 4 * 3,
                                    activity.getWindowManager().getDefaultDisplay().getWidth()
                                            / 4 * 3 / 4 * 3)
                                    .cancelable(true)
                                    .tip(context.getString(R.string.unfollow_tip))
                                    .tipColor(context.getResources().getColor(R.color.text_color_1))
                                    .leftText(context.getString(R.string.cancel))
                                    .leftTextColor(context.getResources().getColor(R.color
                                            .text_color_3))
                                    .onClickLeftCallback(new TipDialog.OnClickLeftCallback() {
                                        @Override
                                        public void callback(TipDialog dialog) {

                                            // Cancel only closes the dialog; nothing is sent.
                                            dialog.dismiss();
                                        }

                                    })
                                    .rightText(context.getString(R.string.confirm))
                                    .rightTextColor(context.getResources().getColor(R.color
                                            .colorPrimary))
                                    .onClickRightCallback(new TipDialog.OnClickRightCallback() {
                                        @Override
                                        public void callback(TipDialog dialog) {

                                            // The request is sent and the dialog closes right
                                            // away, without waiting for the response.
                                            unFollow(mediaInfo, holder);
                                            dialog.dismiss();
                                        }

                                    })
                                    .show();
                        }
                    });
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.startActivity(context, mediaInfo.getLink());
                    }
                });
            }
        }
    }


    /**
     * Sends the media id as the only request parameter; all follow-up happens in the callback on
     * the response.
     */
    private void unFollow(final MediaInfo entity, final MediaVH viewHolder) {

        // The row position is looked up by media id when the response arrives, not read from the
        // holder.
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_UNFOLLOW, BaseResp.class, new
                NetworkCallback() {
                    @Override
                    public void onResponse(boolean success, Object obj) {

                        if (success) {
                            // The entry may have moved or been removed while the request was
                            // pending. getPositionById then gives its new index or -1, and the
                            // listener is only called for an index of 0 or more.
                            int position = getPositionById(entity.getMediaId());
                            if (position >= 0 && onUnFollowListener != null) {
                                onUnFollowListener.unFollow(position);
                            }

                            // The broadcast is sent even when the position is -1, so receivers
                            // should match on the media id extra too.
                            Intent intent = new Intent("unfollow_action");
                            intent.putExtra("bundle_position", position);
                            intent.putExtra("bundle_media_id", entity.getMediaId());
                            activity.sendBroadcast(intent);
                            ((BaseActivity) activity).showToast(context.getString(R.string
                                    .unfollow_success));
                        } else {
                            ((BaseActivity) activity).showToast(obj.toString());
                        }
                    }
                }, new BasicNameValuePair("mediaId", entity.getMediaId()));
    }


    /**
     * The cast is unchecked; it relies on being called only for the footer view type.
     */
    private void onBindFootViewHolder(RecyclerView.ViewHolder hosTypeHolderT, int position) {
        FooterViewHolder holder = (FooterViewHolder) hosTypeHolderT;

        // A null or empty list hides the footer and never triggers load-more.
        if (mediaEntities == null || mediaEntities.size() < 1) {
            holder.rvFooter.setVisibility(View.GONE);
        } else {
            holder.rvFooter.setVisibility(View.VISIBLE);
            if (!isEnd) {
                holder.pb.setVisibility(View.VISIBLE);
                holder.tipText.setText(context.getResources().getString(R.string.load_more));
            } else {
                holder.pb.setVisibility(View.GONE);
                holder.tipText.setText(context.getResources().getString(R.string.no_more_tip));
            }
            // Fires on every bind of a visible footer, including after isEnd is set. The listener
            // has to ignore calls it does not want, such as repeats while loading or calls after
            // the end.
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        }
    }


    /**
     * Switches a FollowViewHolder's button between the unfollowed look (plus icon, bkg_a text
     * colour, not selected) and the followed look (no icon, text_color_4, selected).
     */
    private void setFollowBtn(FollowViewHolder viewHolder, boolean isFollow) {
        if (!isFollow) {
            viewHolder.tvFollow.setSelected(false);
            viewHolder.tvFollow.setText(context.getString(R.string.follow));
            viewHolder.tvFollow.setTextColor(context.getResources().getColor(R.color.bkg_a));
            viewHolder.tvFollow.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                    .getDrawable(R.drawable.ic_plus), null, null, null);
        } else {
            viewHolder.tvFollow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            viewHolder.tvFollow.setTextColor(context.getResources().getColor(R.color.text_color_4));
            viewHolder.tvFollow.setSelected(true);
            viewHolder.tvFollow.setText(context.getString(R.string.followed));
        }

    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Takes effect at the next footer bind.
     */
    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the index equal to the list size. With 5 entries, positions 0 to 4
        // are media rows and position 5 is the footer.
        return (mediaEntities != null && position == mediaEntities.size()) ?
                VIEW_TYPE_FOOT : VIEW_TYPE_MEDIA;
    }

    @Override
    public int getItemCount() {

        // Null gives 0 rows; an empty list gives 1 row, the footer, which then hides itself.
        return (mediaEntities == null) ? 0 : mediaEntities.size() + 1;
    }

    /**
     * 仅仅获取数据item的个数
     */
    public int getRealItemCount(){

        return (mediaEntities == null) ? 0 : mediaEntities.size();
    }

    public void setMediaEntities(List<MediaInfo> mediaEntities) {
        // Keeps the reference rather than copying, so the caller's list and this adapter share
        // changes.
        this.mediaEntities = mediaEntities;
    }

    public void addMediaEndtiies(List<MediaInfo> mediaEntities) {
        // Appending is ignored until setMediaEntities has supplied a list, and for a null
        // argument.
        if (this.mediaEntities == null || mediaEntities == null) {
            return;
        }

        this.mediaEntities.addAll(mediaEntities);
    }

    public void setOnUnFollowListener(OnUnFollowListener listener) {
        this.onUnFollowListener = listener;
    }

    /**
     * An out-of-range position is ignored.
     */
    public void removeMediaByPosition(int position) {

        if (mediaEntities != null && position >= 0 && position < mediaEntities.size())
            mediaEntities.remove(position);
    }

    /**
     * Scans the whole list and keeps the last match, so with ids [a, b, a] a search for "a"
     * returns 2. If an entry or its id is null, the exception is logged and the index found so far
     * is returned; -1 means no match.
     */
    public int getPositionById(String mediaId) {
        int pos = -1;

        try {
            if (mediaEntities != null)
                for (int i = 0; i < mediaEntities.size(); i++) {

                    if (mediaEntities.get(i).getMediaId().equals(mediaId)) {

                        pos = i;
                    }
                }
        } catch (Exception e) {

            Logger.p(e);
        }

        return pos;
    }

    /**
     * Receives the media's position in the list at the time the unfollow response arrives.
     */
    public interface OnUnFollowListener {
        void unFollow(int position);
    }
}
