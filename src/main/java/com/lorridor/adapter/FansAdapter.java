/*
 * Lists fans as MediaInfo rows plus a trailing footer. getItemCount rebuilds two caches, position
 * to view type and position to media id, whenever count has been reset to -1, and setFanItems and
 * addFanItems do that reset. getItemViewType and getPositionById read only those caches, so they
 * reflect a change only after getItemCount has run again. A null or empty list gives zero rows,
 * footer included.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.MediaInfo;
import com.lorridor.viewholder.FansViewHolder;
import com.lorridor.viewholder.FooterViewHolder;

import java.util.List;

public class FansAdapter extends RecyclerView.Adapter {

    public static final int TYPE_FANS = 1;
    public static final int TYPE_FOOT = 2;

    private List<MediaInfo> fanItems;
    /**
     * Filled only by getItemCount: typeCache maps each row to its view type and mediaIdCache maps
     * each fan index to its media id.
     */
    private SparseIntArray typeCache = new SparseIntArray();
    private SparseArray<String> mediaIdCache = new SparseArray<>();
    private Context context;
    private boolean isEnd;

    public FansAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_FANS:
                holder = new FansViewHolder(context, parent);
                break;
            case TYPE_FOOT:
                holder = new FooterViewHolder(context, parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_FANS:
                bindFans(holder, position);
                break;
            case TYPE_FOOT:
                bindFootVH(holder);
                break;
            default:
                break;
        }
    }

    private void bindFootVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;
            if (fanItems.size() < 1) {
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

    private void bindFans(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FansViewHolder) {
            FansViewHolder vh = (FansViewHolder) holder;
            // A fan row's position equals its index in fanItems, because the footer always comes
            // last.
            MediaInfo info = fanItems.get(position);
            vh.bindData(info);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return typeCache.get(position);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so addFanItems later appends to that same
     * list; setFanItems must therefore be given a non-null list before addFanItems.
     */
    public void setFanItems(List<MediaInfo> fanItems) {
        count = -1;
        this.fanItems = fanItems;
    }

    public void addFanItems(List<MediaInfo> fanItems) {
        if (fanItems != null) {
            this.fanItems.addAll(fanItems);
        }
        count = -1;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    /**
     * -1 marks the caches as stale; any other value is the row count from the last rebuild.
     */
    int count = -1;

    @Override
    public int getItemCount() {
        if (count < 0) {
            count = 0;
            typeCache.clear();
            mediaIdCache.clear();
            // E.g. 3 fans give types FANS at 0, 1 and 2 and FOOT at 3, a count of 4, and media ids
            // keyed 0 to 2.
            if (fanItems != null && fanItems.size() > 0) {
                for (int i = 0; i < fanItems.size(); i++) {
                        typeCache.put(count, TYPE_FANS);
                        mediaIdCache.put(i, fanItems.get(i).getMediaId());
                        count++;
                }
                typeCache.put(count, TYPE_FOOT);
                count++;
            }
        }
        return count;
    }

    public int getRealItemCount() {
        return fanItems == null ? 0 : fanItems.size();
    }

    /**
     * mediaIdCache keys are added as 0..n-1 in order, so index i is also the row position. Returns
     * -1 if the id is absent or the cache has not been rebuilt.
     */
    public int getPositionById(String mediaId) {
        for (int i = 0; i < mediaIdCache.size(); i++) {
            if (mediaIdCache.valueAt(i).equals(mediaId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A bad position or a missing list is caught and printed rather than thrown. The view is not
     * notified.
     */
    public void setFanFollowed(int position,boolean b){
        try {
            fanItems.get(position).setFollowed(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
