/*
 * Shows a timeline feed from NetworkApi.TIME_LINE. loadData asks for the first page (type "2") and
 * replaces the adapter's feeds, banners and headline data, while loadMore sends the "wp" cursor
 * (type "1") and appends the next page. Both loads check and set the shared isLoading flag, so
 * neither starts while the other's request is in flight. Adapter contents, the end flag and the
 * cursor are written to the saved-state Bundle and read back in onViewStateRestored. time marks
 * the last successful load, so a rebuilt view with stale data refreshes itself. When a refresh
 * brings ids the adapter did not hold, a popup shows their count for at least 1.5 s.
 */
package com.lorridor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.bean.FeedItem;
import com.lorridor.constants.CommonConstants;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.IndexResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.Logger;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class HomeFeedFragment extends BaseHomeFeedFragment {

    /**
     * Set in onCreate and again after each successful loadData; onCreateView compares it with
     * AUTO_REFRESH_TIME.
     */
    protected long time = 0L;
    /**
     * Moment the current popup was shown; dismissFilterTip will not close it until 1500 ms after
     * this.
     */
    private long ppShowTime;
    /**
     * At most one popup is kept; showing a new one first dismisses this one.
     */
    private PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        time = System.currentTimeMillis();
        // A non-null saved state means the feed comes back from the Bundle in onViewStateRestored,
        // so the data-loaded flag is set here; loadData returns without a request while that flag
        // is false.
        if (savedInstanceState != null) {
            isDataLoaded = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            // The keys written here must match the ones read in onViewStateRestored; state is
            // saved only while an adapter exists.
            outState.putSerializable("feeds", (Serializable) adapter.getFeeds());
            outState.putSerializable("banners", (Serializable) adapter.getBanners());
            outState.putSerializable("slideBanner", (Serializable) adapter.getSlideBanners());
            outState.putSerializable("tagBanner", (Serializable) adapter.getTagBanner());
            outState.putBoolean("isEnd", isEnd);
            outState.putString("wp", wp);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The feeds, the end flag and wp are always restored. Each banner list is applied only
        // when its key holds a non-null value, so otherwise the adapter keeps the banners it
        // already has.
        if (adapter != null && savedInstanceState != null) {
            adapter.setFeeds((List<FeedItem>) savedInstanceState.getSerializable("feeds"));
            adapter.setIsEnd(savedInstanceState.getBoolean("isEnd"));
            wp = savedInstanceState.getString("wp");
            if (savedInstanceState.getSerializable("slideBanner") != null) {
                adapter.setSlideBanners((List) savedInstanceState.getSerializable("slideBanner"));
            }
            if (savedInstanceState.getSerializable("banners") != null) {
                adapter.setBanners((List) savedInstanceState.getSerializable("banners"));
            }
            if (savedInstanceState.getSerializable("tagBanner") != null) {
                adapter.setTagBanner((List) savedInstanceState.getSerializable("tagBanner"));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Ten minutes (AUTO_REFRESH_TIME) since onCreate or the last successful load.
        // Older data is refreshed when the view is rebuilt.
        if (System.currentTimeMillis() - time > CommonConstants.AUTO_REFRESH_TIME) {
            scrollToTopAndRefresh();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Ends a pull-to-refresh animation left running while no request is in flight. An
            // exception here is only logged, so resuming goes on.
            if (ptrClassicFrameLayout != null && !isLoading) ptrClassicFrameLayout.refreshComplete();
        } catch (Exception e) {
            Logger.e("HomeFeedFragment", e.toString());
        }
    }

    @Override
    protected void loadData() {
        // Returns without a request when the view isn't prepared, no data has been marked loaded,
        // or any load is already running.
        if (!isPrepared || !isDataLoaded || isLoading) return;
        isLoading = true;
        // The full-screen spinner appears only when the list has no feeds yet.
        if (adapter != null && adapter.getFeedsCount() < 1 && mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // The first page sends no wp cursor. The cursor returned in the response then drives
        // loadMore.
        BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                new BasicNameValuePair("tag", tag),
                new BasicNameValuePair("type", "2")
        };
        HttpConnection.getInstance().sendReq(NetworkApi.TIME_LINE, IndexResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    isDataLoaded = true;
                    time = System.currentTimeMillis();
                    IndexResp indexResp = (IndexResp) msgOrBean;
                    if (indexResp.getFeedWall() != null) {
                        // An empty wp in the response keeps the previous cursor instead of
                        // clearing it.
                        if (!TextUtils.isEmpty(indexResp.getFeedWall().getWp())) {
                            wp = indexResp.getFeedWall().getWp();
                        }
                        isEnd = indexResp.getFeedWall().isEnd();
                        adapter.setIsEnd(isEnd);
                        // Each banner list replaces the adapter's list only when it is non-empty,
                        // so an empty response keeps the banners already shown.
                        if (indexResp.getSlideBanners() != null && indexResp.getSlideBanners().size() > 0) {
                            adapter.setSlideBanners(indexResp.getSlideBanners());
                        }
                        if (indexResp.getBanners() != null && indexResp.getBanners().size() > 0) {
                            adapter.setBanners(indexResp.getBanners());
                        }
                        if (indexResp.getTagBanner() != null && indexResp.getTagBanner().size() > 0) adapter.setTagBanner(indexResp.getTagBanner());
                        if (indexResp.getXsjTouTiao() != null) {
                            adapter.setXsjTouTiao(indexResp.getXsjTouTiao());
                        }
                        if (indexResp.getFeedWall().getFeeds() != null && indexResp.getFeedWall().getFeeds().size() > 0) {
                            // The new-item count must run before setFeeds, because it compares
                            // against the ids the adapter holds now. It runs only when feeds were
                            // already shown, so the first load shows no popup.
                            if (adapter.getFeedsCount() > 0) {
                                try {
                                    calculateAndShowUpdateCounts(indexResp.getFeedWall().getFeeds());
                                } catch (Exception e) {
                                    Logger.p(e);
                                }
                            }
                            adapter.setFeeds(indexResp.getFeedWall().getFeeds());
                            adapter.notifyDataSetChanged();
                        } else {
                            // With no feeds returned, only the last adapter position is redrawn so
                            // it reflects the new isEnd.
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                        // Broadcast "load_index_data" after every successful response that carries
                        // a feed wall.
                        context.sendBroadcast(new Intent("load_index_data"));
                    }
                } else {
                    showToast(msgOrBean.toString());
                }
                // Runs on success and failure alike, so the spinner, isLoading and the refresh
                // animation are always reset.
                if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
                isLoading = false;
                ptrClassicFrameLayout.refreshComplete();
            }
        }, basicNameValuePairs);

    }

    @Override
    protected void loadMore() {
        // An empty wp means there is no next page. The list is marked as ended and its last
        // position redrawn, with no request sent.
        if (isLoading) return;
        if (TextUtils.isEmpty(wp)) {
            isEnd = true;
            adapter.setIsEnd(isEnd);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            return;
        }
        isLoading = true;
        BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                new BasicNameValuePair("wp", wp),
                new BasicNameValuePair("tag", tag),
                new BasicNameValuePair("type", "1")
        };
        HttpConnection.getInstance().sendReq(NetworkApi.TIME_LINE, IndexResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    // start is taken before addFeeds, so new rows are announced from the old end.
                    // For example, 20 items plus 10 new feeds gives an insertion at positions 20
                    // to 29.
                    int start = adapter.getItemCount();
                    IndexResp indexResp = (IndexResp) msgOrBean;
                    if (indexResp.getFeedWall() != null) {
                        if (!TextUtils.isEmpty(indexResp.getFeedWall().getWp())) {
                            wp = indexResp.getFeedWall().getWp();
                        }
                        isEnd = indexResp.getFeedWall().isEnd();
                        Logger.i("load more", String.valueOf(isEnd));
                        adapter.setIsEnd(isEnd);
                        if (indexResp.getFeedWall().getFeeds() != null && indexResp.getFeedWall().getFeeds().size() > 0) {
                            adapter.addFeeds(indexResp.getFeedWall().getFeeds());
                            adapter.notifyItemRangeInserted(start, indexResp.getFeedWall().getFeeds().size());
                        } else {
                            // With nothing to add, the last existing position (start - 1) is
                            // redrawn to show the updated end state.
                            adapter.notifyItemChanged(start - 1);
                        }
                    }
                } else {
                    showToast(msgOrBean.toString());
                }
                isLoading = false;
            }
        }, basicNameValuePairs);
    }

    /**
     * Counts incoming feeds whose id is not in adapter.getIds(). For example, 10 feeds of which 7
     * are already known give count 3, and the popup reads the left string, "3", then the right
     * string. If the adapter has no ids, count stays 0 and no popup appears.
     */
    private void calculateAndShowUpdateCounts(List<FeedItem> feeds) {
        int count = 0;
        if (feeds != null && feeds.size() > 0) {
            try {
                if (adapter != null) {
                    Set<String> ids =adapter.getIds();
                    if (ids != null && ids.size() > 0) {
                        for (FeedItem feed : feeds) {
                            if (!ids.contains(feed.getId())) {
                                count++;
                            } else {
                                Logger.i("calculateAndShowUpdateCounts", "the same item: " + feed.getId());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("calculateAndShowUpdateCounts", e.toString());
            }
        }
        if (count > 0) {
            String content = context.getString(R.string.success_to_update_left) + count + context.getResources().getString(R.string.success_to_update_right);
            View contentView = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
            // The old popup is dismissed before the field is overwritten, so it cannot be left on
            // screen with no reference.
            if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Recorded before showing, so dismissFilterTip measures the 1500 ms minimum from this
            // point.
            ppShowTime = System.currentTimeMillis();
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            // Anchored below popupTop, full width and as tall as its content; it neither takes
            // focus nor closes on outside touches.
            popupWindow.showAsDropDown(popupTop);
            contentView.findViewById(R.id.rl_toast_layout).setBackgroundColor(context.getResources().getColor(R.color.bkg_f));
            ((TextView) contentView.findViewById(R.id.title_tv)).setText(content);
            ((TextView) contentView.findViewById(R.id.title_tv)).setTextColor(context.getResources().getColor(R.color.colorPrimary));
            // A first dismissal attempt is scheduled at 1500 ms; dismissFilterTip reschedules
            // itself if that is still too early.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissFilterTip();
                }
            }, 1500);
        }
    }

    /**
     * Does nothing unless a popup is showing. Before 1500 ms have passed, it checks again every
     * 500 ms. For example, a call at 600 ms checks again at 1100 ms and dismisses at 1600 ms.
     */
    private void dismissFilterTip() {
        if (popupWindow == null || !popupWindow.isShowing()) return;
        if (System.currentTimeMillis() - ppShowTime < 1500) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissFilterTip();
                }
            }, 500);
        } else {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onPause() {
        // Pausing shortly after the popup appeared does not close it at once; the retry closes it
        // once 1500 ms have passed.
        dismissFilterTip();
        super.onPause();
    }
}
