/*
 * Shows a tab bar over a ViewPager of TuanPageFragment pages, one per tag bar returned by the
 * TUAN_WALL request. initData makes the first request without a tag, and updateUI builds the tab
 * titles once and creates the pager adapter with that response at position 0. Selecting an
 * uncached tab, or pulling to refresh, calls setFragmentData with that tab's tag. Each response is
 * cached per position in tuanListRespSparseArray, and TuanPagerAdapter reads that cache when it
 * builds each page. A refresh whose tag-bar titles differ from the current ones clears the cache,
 * resizes the pager and may reload the tab the user was on. isLoading lets one request run at a
 * time; onPageSelected and updateNewTagBars clear it to force a request.
 */
package com.lorridor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.TagBar;
import com.lorridor.constants.CommonConstants;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.TuanListResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.ViewPagerIndicator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class TuanFragment extends BaseFragment implements
        ViewPagerIndicator.PageChangeListener, ViewPagerIndicator.OnItemClickListener {

    private View view;
    private View reloadView;
    private ViewPagerIndicator indicator;
    private ViewPager viewPager;
    private TuanPagerAdapter adapter;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Tag value of the selected tab, sent as the "tag" parameter on pull-to-refresh; it stays null
     * until onItemClick or onPageSelected sets it.
     */
    private String type;
    /**
     * Position of the current tab, used as the key into the response cache and into the adapter's
     * live page references.
     */
    private int currentId;
    private boolean isLoading = false;

    /**
     * Response cache keyed by pager position. It belongs to the fragment, not the adapter, so
     * entries survive when updateUI builds a new adapter.
     */
    private SparseArray<TuanListResp> tuanListRespSparseArray = new SparseArray<>();
    /**
     * Kept in step with tagBars: index i holds the request tag for tab i.
     */
    private List<String> tags = new ArrayList<>();
    private List<TagBar> tagBars = new ArrayList<>();

    // 是否初始化过Tagbar
    private boolean hasInitTagBar;
    /**
     * Decides whether setFragmentData shows the pink progress indicator.
     */
    private boolean isShowProgress;
    /**
     * Non-zero while the pager is between pages; checkCanDoRefresh refuses to refresh then.
     */
    private float pagerOffSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews and initData run only when the view is first inflated, so a recreated view
        // reuses the loaded pages instead of refetching.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tuan, container, false);
            initViews();
            initData();
        }
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {
        indicator = (ViewPagerIndicator) view.findViewById(R.id.vp_indicator);
        indicator.setOnItemClickListener(this);
        indicator.setOnPageChangeListener(this);
        indicator.setVisibleTabCount(5);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        indicator.setViewPager(viewPager, 0);

        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Shows the progress indicator only when the current tab has nothing cached yet.
                isShowProgress = tuanListRespSparseArray.get(currentId) == null;
                setFragmentData(type, currentId);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean b = true;
                if (adapter != null) {
                    TuanPageFragment tuanPageFragment = adapter.getCurrentFragment(currentId);
                    // Because && binds tighter than ||, refresh is refused when the live page
                    // exists and is not at its top, or when a swipe is in progress. With no
                    // adapter yet, refresh is always allowed.
                    if (tuanPageFragment != null && !tuanPageFragment.isOnTop()
                            || pagerOffSet != 0) {
                        b = false;
                    }
                }
                return b;
            }
        });
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);

        reloadView = view.findViewById(R.id.rl_load_error);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                // If the app-level init response is missing, the activity's own initData runs
                // first, then this fragment's request.
                if (XsjApp.getInstance().getInitResp() == null) {
                    ((BaseActivity)getActivity()).initData();
                }
                initData();
            }
        });
    }

    private void initData() {
        // Makes the request with no tag parameter. Only success shows the pull-to-refresh layout;
        // failure swaps it for the reload view.
        isLoading = true;
        showProgress();

        HttpConnection.getInstance().sendReq(NetworkApi.TUAN_WALL,
                TuanListResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if (result) {
                            final TuanListResp resp = (TuanListResp) msgOrBean;
                            final Activity activity = getActivity();
                            // When the fragment is no longer attached, the response is dropped and
                            // no UI is built.
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUI(resp);
                                    }
                                });
                            }
                            ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                            reloadView.setVisibility(View.GONE);
                        } else {
                            showToast(msgOrBean.toString());
                            ptrClassicFrameLayout.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        hideProgress();
                        ptrClassicFrameLayout.refreshComplete();
                        isLoading = false;
                    }
                });
    }

    public void updateUI(TuanListResp resp) {
        // The pager always has at least one page. Example: the first response carries 4 tag bars,
        // so count becomes 4; a response with none gives 1.
        int count = Math.max(1, tagBars.size());
        // Tabs are built from the first response only; later tag-bar changes are handled by
        // checkTagsChanged in setFragmentData.
        if (!hasInitTagBar) {
            if (resp.getTagBars() != null && resp.getTagBars().size() > 0) {
                tagBars = resp.getTagBars();
                count = resp.getTagBars().size();
                indicator.setVisibility(View.VISIBLE);
                List<String> titles = new ArrayList<>();
                for (TagBar tagBar : resp.getTagBars()) {
                    titles.add(tagBar.getTitle());
                    tags.add(tagBar.getValue());
                }
                indicator.setTabItemTitles(titles, 0);
                indicator.setOnItemClickListener(this);
                indicator.invalidate();
            }
            // Set even when the first response had no tag bars, so later calls keep the indicator
            // as it is and use the current tagBars size.
            hasInitTagBar = true;
        }

        // A new adapter is created on every call, and the response is cached for position 0 before
        // the pager is attached, so the first page picks it up in instantiateItem.
        adapter = new TuanPagerAdapter(getChildFragmentManager(), count);
        adapter.setTuanByPosition(0, resp);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setFragmentData(final String tag, final int position) {
        // Requests made while one is in flight are dropped, not queued.
        if (!isLoading) {
            isLoading = true;

            if (isShowProgress) {
                showProgressPink();
            }

            HttpConnection.getInstance().sendReq(NetworkApi.TUAN_WALL,
                    TuanListResp.class, new NetworkCallback() {
                        @Override
                        public void onResponse(boolean result, Object msgOrBean) {
                            if (result) {
                                final TuanListResp resp = (TuanListResp) msgOrBean;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // No adapter means the first load has not built the UI
                                        // yet, so this response is treated as the first one.
                                        if (adapter == null) {
                                            updateUI(resp);
                                        } else {

                                            // A response with no tag bars counts as unchanged and
                                            // only refreshes the page's data.
                                            if (resp.getTagBars() != null) {
                                                if (checkTagsChanged(resp.getTagBars())) {
                                                    updateNewTagBars(resp.getTagBars(), position);
                                                } else {
                                                    adapter.setTuanByPosition(position, resp);
                                                    // Skips the pager rebuild once the activity is
                                                    // finishing.
                                                    if (!getActivity().isFinishing()) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }

                                            } else {
                                                adapter.setTuanByPosition(position, resp);
                                                if (!getActivity().isFinishing()) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                showToast(msgOrBean.toString());
                            }
                            // Runs on every response, including when the pink progress indicator
                            // was never shown.
                            hideProgressPink();
                            ptrClassicFrameLayout.refreshComplete();
                            isLoading = false;
                        }
                    }, new BasicNameValuePair("tag", tag));
        }
    }

    /**
     * 更新tagbar，并重新加载原tab的数据
     * @param newTagbars 新tagbar
     * @param lastPosition 上次所在tab位置
     */
    private void updateNewTagBars(List<TagBar> newTagbars, int lastPosition) {
        // A lastPosition outside the old tagBars leaves no title, so no tab reloads.
        String lastTitle = lastPosition < tagBars.size() ? tagBars.get(lastPosition).getTitle() : null;

        // Both lists are emptied and refilled from the new tag bars. The cleared cache and the new
        // count, together with POSITION_NONE, make every page rebuild without data.
        tags.clear();
        tagBars.clear();
        tagBars.addAll(newTagbars);
        adapter.clearCache();
        adapter.setNewCount(tagBars.size());
        adapter.notifyDataSetChanged();
        List<String> titles = new ArrayList<>();
        for (TagBar tagBar : newTagbars) {
            titles.add(tagBar.getTitle());
            tags.add(tagBar.getValue());
        }
        // Reloads only when the old title is still at the same index. Example: old titles [A,B,C]
        // with lastPosition 1 (B); new [A,B,D] reloads tab 1 with tags.get(1), while new [B,A]
        // finds B at 0 and clears isLoading without a request.
        if (titles.contains(lastTitle)) {
            int j = 0;
            for (int i = 0; i < titles.size(); i++) {
                j = i;
                if (titles.get(i).equals(lastTitle) && i == lastPosition) {
                    // The guard is cleared so setFragmentData sends this request; isShowProgress
                    // false keeps the pink progress indicator hidden.
                    isLoading = false;
                    isShowProgress = false;
                    setFragmentData(tags.get(i), i);
                    // 结束循环，并标记已重新加载
                    i = titles.size() + 1;
                    j = titles.size() + 1;
                }
            }
            // Marks that nothing was reloaded, so the loading flag must be cleared here.
            if (j != titles.size() + 1) {
                isLoading = false;
            }
        } else {
            isLoading = false;
        }
    }

    /**
     * 检查tabbar是否有变化
     * @param newTagBars 新tyletab
     * @return 是否变化
     */
    private boolean checkTagsChanged(List<TagBar> newTagBars) {
        // Reports a change when there are no current tag bars, when the counts differ, or when any
        // title differs at the same index. Example: [A,B] to [A,C] is a change found at index 1. A
        // null new list with existing tabs counts as no change.
        boolean changed = true;
        if (tagBars != null && tagBars.size() >= 1){
            changed = false;
            if (tagBars != null && newTagBars != null) {
                if (tagBars.size() == newTagBars.size()) {
                    if (tagBars.size() > 0 && newTagBars.size() > 0) {
                        for (int i = 0; i < tagBars.size(); i++) {
                            try {
                                if (!tagBars.get(i).getTitle().equals(newTagBars.get(i).getTitle())) {
                                    changed = true;
                                    break;
                                }
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    public void onItemClick(int position) {
        if (tags != null && tags.size() > 0) {
            ptrClassicFrameLayout.refreshComplete();
            type = tags.get(position);
        }
        currentId = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        pagerOffSet = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
        // Fetches a tab's data only the first time it is selected. isLoading is cleared so this
        // request runs even if another is in flight.
        if (tags != null && tags.size() > 0) {
            ptrClassicFrameLayout.refreshComplete();
            type = tags.get(position);
            if (tuanListRespSparseArray.get(position) == null) {
                isLoading = false;
                isShowProgress = true;
                setFragmentData(type, position);
            }
        }
        currentId = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one TuanPageFragment per tab, and mPageReference tracks the live pages so
     * checkCanDoRefresh can ask the current one whether it is at its top. count changes only
     * through the constructor and setNewCount.
     */
    class TuanPagerAdapter extends FragmentStatePagerAdapter {
        private SparseArray<TuanPageFragment> mPageReference = new SparseArray<>();
        private int count;

        public TuanPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so notifyDataSetChanged destroys and rebuilds them all
            // and instantiateItem applies the cache again.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a page with no data; instantiateItem applies the cached response afterwards.
            TuanPageFragment groupBuyingPageFragment = new TuanPageFragment();
            mPageReference.put(position, groupBuyingPageFragment);
            return groupBuyingPageFragment;
        }

        public TuanPageFragment getCurrentFragment(int position) {
            return mPageReference.get(position);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem may restore an existing fragment or call getItem. The cached
            // response for this position then sets the line flags, the wp cursor, the banners and
            // the wall. With nothing cached the page gets no data.
            TuanPageFragment tuanPageFragment = (TuanPageFragment)super.instantiateItem(container, position);
            TuanListResp tuanListResp = tuanListRespSparseArray.get(position);
            if (tuanListResp != null) {
                if (CommonConstants.TUAN_LINE_KT.equals(tuanListResp.getLine())) {
                    tuanPageFragment.setIsShowPreItem(true);
                } else if (CommonConstants.TUAN_LINE_SX.equals(tuanListResp.getLine())) {
                    tuanPageFragment.setIsShowBaoyou(true);
                }
                if (tuanListResp.getTuanWall() != null) {
                    tuanPageFragment.setWp(tuanListResp.getTuanWall().getWp());
                }
                tuanPageFragment.setBanners(tuanListResp.getBanners());
                tuanPageFragment.setTuanWall(tuanListResp.getTuanWall());
            }
            return tuanPageFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the reference makes getCurrentFragment return null for this position, so a
            // destroyed page never blocks a refresh.
            mPageReference.remove(position);
        }

        public void setTuanByPosition(int position, TuanListResp tuanListResp) {
            // A null response is stored as an empty TuanListResp, so the slot is never null and
            // onPageSelected does not refetch that tab.
            tuanListRespSparseArray.remove(position);
            if (tuanListResp != null) {
                tuanListRespSparseArray.put(position, tuanListResp);
            } else {
                tuanListRespSparseArray.put(position, new TuanListResp());
            }
        }

        public void clearCache() {
            if (tuanListRespSparseArray != null) {
                tuanListRespSparseArray.clear();
            }
        }

        /**
         * Changes only what getCount returns. The caller must then call notifyDataSetChanged,
         * because ViewPager throws IllegalStateException when the count changes without it.
         */
        public void setNewCount(int count) {
            this.count = count;
        }
    }
}
