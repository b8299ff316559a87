/*
 * Shows the home feed as swipeable tabs whose list of tag bars comes from one network request or,
 * on recreation, from the saved bundle. Tag bars fill the indicator titles and drive the pager
 * adapter, which picks a child fragment class by each bar's type. The adapter and broadcast
 * receiver share the selected position, the header offset and the gesture direction. The fragment
 * lifecycle runs onCreate, then onCreateView, then onViewStateRestored, so a recreated fragment
 * skips the first fetch and reloads its tabs from the bundle instead.
 */
package com.lorridor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.TagBar;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.IndexResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.ScrollIndicator.ImageTextIndicator;
import com.lorridor.ui.ScrollIndicator.base.OnPageChangedListener;
import com.lorridor.ui.ScrollIndicator.base.TabSelectedListener;
import com.lorridor.ui.utils.FlingBehavior;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends BaseFragment implements OnPageChangedListener, TabSelectedListener {
    private static final int TAB_STYLE_BUY = 2;
    private static final int TAB_FOLLOW = 3;
    /**
     * Inflated once and reused; later onCreateView calls detach it from its old parent rather than
     * inflating again.
     */
    private View rootView;
    private ImageTextIndicator indicator;
    private ViewPager viewPager;
    private View reloadView;
    /**
     * Index of the selected page, updated on page selection and reset to 0 after each fetch; the
     * adapter uses it to find the shown child and to decide each child's position result.
     */
    private int currentPosition = 0;
    /**
     * Shared backing list for the adapter's count, titles and child types; it is cleared and
     * refilled in place so the adapter always reads the current content.
     */
    private List<TagBar> tagBars = new ArrayList<>();
    private HomePagerAdapter adapter;
    private IndexReceiver receiver;
    private AppBarLayout appBarLayout;
    /**
     * Latest AppBarLayout offset; 0 means the header is fully expanded.
     */
    private int headerViewVerticalOffset;
    /**
     * Direction of the last gesture, as reported by the app bar's fling behavior.
     */
    private boolean isMoveDown;
    /**
     * True between a recreation with saved state and onViewStateRestored; while set, initData
     * sends no request.
     */
    private boolean isReloadFragment;
    /**
     * Bundle from recreation, merged back into each later save so its keys carry forward.
     */
    private Bundle savedInstanceState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment gets a non-null bundle, which marks it as a reload.
        if (savedInstanceState != null) {
            this.isReloadFragment = true;
            this.savedInstanceState = savedInstanceState;
        }
        // Registered on the activity here and removed in onDestroy, so both tab broadcasts are
        // heard for the fragment's whole life, even while its view is gone.
        receiver = new IndexReceiver();
        IntentFilter filter = new IntentFilter("on_tab_index_click_action");
        filter.addAction("switch_index_tag");
        getActivity().registerReceiver(receiver,filter);
    }

    @Override
    public void onDestroy() {
        if(receiver != null)
            getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            if (this.savedInstanceState != null) {
                // Copied in before super and before the tag bars, so newer values for the same key
                // overwrite the old ones.
                outState.putAll(this.savedInstanceState);
            }
            super.onSaveInstanceState(outState);
            // An empty list is not stored, so a restore with no saved tabs leaves the pager
            // without an adapter.
            if(tagBars.size() > 0){
                outState.putSerializable("tagBars", (Serializable)tagBars);
            }
        } catch (Exception e) {
            Logger.p(e);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Rebuilds the titles and a fresh adapter from the saved list; the flag is cleared either
        // way so the reload view can fetch again later.
        if (savedInstanceState != null && savedInstanceState.getSerializable("tagBars") != null) {
            setTagBars((List<TagBar>)savedInstanceState.getSerializable("tagBars"));
            adapter = new HomePagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
        }
        isReloadFragment = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is first built it runs initViews before initData, because initData's
        // callback writes to the indicator, pager and reload view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_index, container, false);
            initViews(rootView);
            initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews(View v) {

        this.appBarLayout = (AppBarLayout) v.findViewById(R.id.app_bar);
        CoordinatorLayout.LayoutParams vpParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // The cast assumes the app bar's layout behavior is a FlingBehavior; the listener only
        // records direction for canDoRefresh.
        FlingBehavior flingBehavior = (FlingBehavior) vpParams.getBehavior();
        flingBehavior.setOnCheckGesture(new FlingBehavior.OnCheckGestureListener() {
            @Override
            public void isMoveDown(boolean b) {
                isMoveDown = b;
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                headerViewVerticalOffset = i;
            }
        });
        v.findViewById(R.id.toolbar_right_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon and the search box both open the same search screen with the
                // argument "0".
                UIHelper.jumpToSearchIndex(getActivity(), "0");
            }
        });
        v.findViewById(R.id.et_search_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToSearchIndex(getActivity(), "0");
            }
        });

        reloadView = v.findViewById(R.id.rl_load_error);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before retrying; the failure branch of the callback shows it again if the
                // request fails.
                reloadView.setVisibility(View.GONE);
                initData();
            }
        });
        // 使用indicator
        indicator = (ImageTextIndicator) v.findViewById(R.id.indicator);
        // The indicator spans the full screen width, so the visible count below sets how wide each
        // tab is.
        indicator.setLayoutWidth(ScreenUtils.instance(getActivity()).getScreenWidth());
        indicator.setIndicatorSelectedListener(this);
        indicator.setOnPageChangedListener(this);
        viewPager = (ViewPager) v.findViewById(R.id.home_view_pager);
        indicator.setViewPager(viewPager);
    }

    private void initData() {
        //判断是否需要加载数据
        if (!isReloadFragment) {
            showProgress();
            // 统计数据
            StatisticsUtils.addInitDataEvent(getActivity(), getActivity().getClass().getSimpleName());
            // Requests the tab bar list with parameter type=2; progress shown above is hidden at
            // the end of the callback on both success and failure.
            HttpConnection.getInstance().sendReq(NetworkApi.TIME_LINE_TAG_BAR, IndexResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean success, Object msgOrBean) {
                    if (success) {
                        IndexResp indexResp = (IndexResp) msgOrBean;
                        // The selection is reset before the list changes, so the adapter does not
                        // look up a position from the old list.
                        currentPosition = 0;
                        tagBars.clear();
                        if (indexResp.getTagBars() != null && indexResp.getTagBars().size() > 0) {
                            tagBars.addAll(indexResp.getTagBars());
                            List<String> titles = new ArrayList<>();
                            for(TagBar tagBar:tagBars){
                                titles.add(tagBar.getTitle());
                            }
                            // Up to six tabs fit the screen exactly; with more, 6.5 are visible so
                            // a partial tab hints at scrolling. For example, 4 tabs give a visible
                            // count of 4 and center 2, while 9 tabs give 6.5 and center 4 through
                            // integer division.
                            if(titles.size() <= 6){
                                indicator.setVisibleCount(titles.size());
                            }else{
                                indicator.setVisibleCount(6.5f);
                            }
                            indicator.setCenterPosition(titles.size()/2);
                            indicator.setTabTitles(titles);
                            XsjApp.getInstance().setIndexTags(titles);
                        }
                        // A new adapter is set even when the response has no tag bars, which
                        // leaves an empty pager over the cleared list.
                        adapter = new HomePagerAdapter(getChildFragmentManager());
                        viewPager.setAdapter(adapter);
                        reloadView.setVisibility(View.GONE);
                    } else {
                        showToast(msgOrBean.toString());
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    hideProgress();
                }
            }, new BasicNameValuePair("type", "2"));
        }
    }

    /**
     * Repeats the title and indicator setup from initData's success path for a restored list; it
     * does not reset currentPosition.
     */
    private void setTagBars(List<TagBar> tagBars){
        this.tagBars.clear();
        this.tagBars.addAll(tagBars);
        List<String> titles = new ArrayList<>();
        for(TagBar tagBar:this.tagBars){
            titles.add(tagBar.getTitle());
        }
        if(titles.size() <= 6){
            indicator.setVisibleCount(titles.size());
        }else{
            indicator.setVisibleCount(6.5f);
        }
        indicator.setCenterPosition(titles.size()/2);
        indicator.setTabTitles(titles);
        XsjApp.getInstance().setIndexTags(titles);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        this.currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemSelected(int position) {
        // A tap on an indicator tab moves the pager, which then reports the page back through
        // onPageSelected.
        viewPager.setCurrentItem(position);
    }

    class HomePagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        public Fragment getCurrentFragment(){
            // Depends on FragmentPagerAdapter's tag format, which uses the item id, and the item
            // id defaults to the position. For example, position 2 looks up
            // "android:switcher:<pager id>:2".
            return fm.findFragmentByTag("android:switcher:" + R.id.home_view_pager + ":" + currentPosition);
        }

        @Override
        public int getItemPosition(Object object) {
            // A BaseHomeFeedFragment whose integer tag differs from currentPosition is reported
            // unchanged; the one at currentPosition, and any other object, gets POSITION_NONE.
            int position = POSITION_NONE;
            if (object instanceof BaseHomeFeedFragment) {
                BaseHomeFeedFragment fragment = (BaseHomeFeedFragment) object;
                if (fragment.getIntegerTag() != currentPosition) {
                    position = POSITION_UNCHANGED;
                } else {
                    position = POSITION_NONE;
                }
            }
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Logger.i("getPageTitle", tagBars.get(position).getTitle());
            return tagBars.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            Logger.i("Index-page-adapter", position + " getItem");
            // Type 2 gives a StyleBuyFragment, type 3 a FollowFragment, and any other type a
            // HomeFeedFragment; instantiateItem's casts rely on the same mapping.
            return tagBars.get(position).getType() == 2 ? new StyleBuyFragment()
                    : tagBars.get(position).getType() == 3 ? new FollowFragment():
                    new HomeFeedFragment();
        }

        @Override
        public int getCount() {
            return tagBars.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment feedFragment;
            // super may return a fragment already held by the fragment manager instead of calling
            // getItem, so tags and listeners are set again on every instantiation.
            if (tagBars.get(position).getType() == 2) {
                feedFragment = (StyleBuyFragment) super.instantiateItem(container, position);
                ((StyleBuyFragment) feedFragment).setIntegerTag(position);
                ((StyleBuyFragment) feedFragment).setTag(tagBars.get(position).getValue());
            } else if (tagBars.get(position).getType() == 3) {
                // The follow tab gets no tag, integer tag or listener.
                feedFragment = (FollowFragment) super.instantiateItem(container, position);
            }else {
                feedFragment = (HomeFeedFragment) super.instantiateItem(container, position);
                ((HomeFeedFragment) feedFragment).setTag(tagBars.get(position).getValue());
                ((HomeFeedFragment) feedFragment).setIntegerTag(position);
                ((HomeFeedFragment) feedFragment).setListener(new BaseHomeFeedFragment.BaseHomeFeedFragmentListener() {
                    @Override
                    public boolean canDoRefresh() {
                        // Pull-to-refresh is allowed only when the header is fully expanded and
                        // the user is dragging downward.
                        return headerViewVerticalOffset == 0 && isMoveDown;
                    }

                    @Override
                    public void onScrollToTop() {
                        // Expands the collapsed header when the child list returns to its top.
                        appBarLayout.setExpanded(true);
                    }
                });
            }

            return feedFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    class IndexReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;
            if ("on_tab_index_click_action".equals(action)) {
                Logger.i("Index-Receiver", "reClick index");
                // A re-tap on the home tab jumps to the first page and then refreshes whatever the
                // adapter finds at currentPosition.
                viewPager.setCurrentItem(0);
                try {
                    // The adapter is null if no load has finished yet, and the catch below logs
                    // that case instead of crashing the receiver.
                    Fragment fragment = adapter.getCurrentFragment();

                    if (fragment != null) {
                        if (fragment instanceof BaseListFragment) {
                            ((BaseListFragment) fragment).scrollToTopAndRefresh();
                        }
                    } else {
                        Logger.i("Index-Receiver", "fragment is null");
                    }
                } catch (Exception e) {
                    Logger.e("Index-Receiver", e.toString());
                }

            } else if ("switch_index_tag".equals(action)) {
                String tag = intent.getStringExtra("tag");
                if(!TextUtils.isEmpty(tag)){
                    // Matches the extra against tab titles exactly, selects the first match and
                    // ignores tabs with empty titles; an unknown title changes nothing.
                    for(int i = 0; i < tagBars.size(); i++){
                        TagBar tagBar = tagBars.get(i);
                        if(!TextUtils.isEmpty(tagBar.getTitle())){
                            if(tag.equals(tagBar.getTitle())){
                                viewPager.setCurrentItem(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

}
