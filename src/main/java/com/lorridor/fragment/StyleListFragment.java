/*
 * Shows a set of style-wall pages, one per tag the server returns, inside a pull-to-refresh frame,
 * with a scrolling tab indicator and a drop-down grid for picking a tab. onCreateView inflates the
 * layout once and calls initData, which fetches the first response; updateUI then builds the tabs
 * and the nested pager adapter from it. Later page selections, refreshes and tag changes all go
 * through setFragmentData, which requests one tag and stores the result by page position in
 * styleSparseArray. The adapter copies that cached data into each page fragment when it is
 * instantiated. The isLoading flag blocks overlapping requests, and callers that must force a
 * request clear it first.
 */
package com.lorridor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.StyleFilterAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.TagBar;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.StyleListResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.DrawableCenterTextView;
import com.lorridor.ui.widget.HeadTagLayout;
import com.lorridor.ui.widget.StyleIndicator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the indicator's page and item callbacks. onPageSelected loads pages that have no
 * cached data; onItemClick only records the chosen tag and position.
 */
public class StyleListFragment extends BaseFragment implements StyleIndicator.OnPageChangeListener, StyleIndicator.OnItemClickListener{
    /**
     * Kept across onCreateView calls, so the inflated hierarchy and its state survive the
     * fragment's view being recreated.
     */
    private View view;

    private LinearLayout llStyleFilter;
    // 筛选风格
    private ImageView ivFilter;

    //tab 风格筛选拉下效果
    private GridView gvStyleFilter;
    private StyleIndicator indicator;
    private ViewPager viewPager;
    private ImageView shadowDivider;
    //筛选状态显示控件
    private TextView tvFilterTitle;
    /**
     * Null until the first updateUI; setFragmentData uses that null to decide whether a response
     * must build the whole pager.
     */
    private StylePagerAdapter adapter;
    //浮层可见性
    private boolean isStyleFilterShow;
    //得到风格结果后是否显示
    private boolean isShowIndicator = true;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Set before each request and cleared at the end of its callback, whether it succeeded or
     * failed. While it is true, setFragmentData returns without sending anything.
     */
    private boolean isLoading = false;

    // 适配器
    private StyleFilterAdapter styleFilterAdapter;
    //筛选动画
    private Animation operatingDownAnim;
    private Animation operatingUpAnim;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private DrawableCenterTextView headTag;
    private RelativeLayout titleView;
    private HeadTagLayout headTagLayout;
    /**
     * Tag value of the current page, sent as the "tag" parameter on refresh. It stays empty until
     * a page is selected or clicked.
     */
    private String type = "";
    /**
     * Position of the page the user is on; it keys the cache lookup and the fragment lookup used
     * by pull-to-refresh.
     */
    private int currentId = 0;
    //指示器初始化标志
    private boolean hasInitTagBar = false;
    /**
     * Index i of tags holds the value of tagBars at index i; the two lists are filled together in
     * updateUI and updateNewTagBars.
     */
    private List<String> tags = new ArrayList<>();
    private List<TagBar> tagBars = new ArrayList<>();
    //reload view
    private View reloadView;

    //风格缓存
    private SparseArray<StyleListResp> styleSparseArray = new SparseArray<>();

    /**
     * Decides whether the next setFragmentData shows the progress view; it is set by each caller
     * just before the call.
     */
    private boolean isShowProgress;
    /**
     * Last positionOffset reported while paging; it is nonzero mid-swipe, which blocks
     * pull-to-refresh.
     */
    private float pagerOffSet = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if(null != b) {
            // When the argument is false, updateUI hides the indicator and leaves tagBars empty,
            // so the pager gets a single page.
            isShowIndicator = b.getBoolean("show_indicator", true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and starts loading only on the first call; later calls reuse the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_style_list, container, false);
            initViews();
            // 初始化数据
            initData();
        }
        // The reused view may still be attached to its old container, and adding a view that
        // already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the filter overlay so it is not left open when the user returns.
        if(isStyleFilterShow) {
            hideStyleFilterView();
        }
    }

    private void initViews() {
        titleView = (RelativeLayout)view.findViewById(R.id.rl_style_titles);
        llStyleFilter = (LinearLayout) view.findViewById(R.id.ll_style_filter);
        llStyleFilter.setVisibility(View.GONE);
        gvStyleFilter = (GridView) view.findViewById(R.id.gv_style_tags);
        indicator = (StyleIndicator) view.findViewById(R.id.ll_style_indicator);
        ivFilter = (ImageView) view.findViewById(R.id.iv_style_filter);
        //此处做默认设置隐藏，加载风格后再显示
        ivFilter.setVisibility(View.GONE);
        headTag = (DrawableCenterTextView) view.findViewById(R.id.indicator_head);
        headTagLayout = (HeadTagLayout) view.findViewById(R.id.head_tag_layout);
        shadowDivider = (ImageView) view.findViewById(R.id.shadow_divider_start);
        tvFilterTitle = (TextView) view.findViewById(R.id.tv_style_filter_title);

        // Fill-after keeps the arrow in its rotated position once the animation ends.
        operatingDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.btn_rotate_down);
        operatingDownAnim.setFillAfter(true);
        operatingUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.btn_rotate_up);
        operatingDownAnim.setFillAfter(true);

        llStyleFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStyleFilterView();
            }
        });
        gvStyleFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moving the pager is what switches the style; the grid only marks the selection
                // and then closes.
                if(position >= 0) {
                    viewPager.setCurrentItem(position);
                }
                styleFilterAdapter.setLastSelect(position);
                styleFilterAdapter.notifyDataSetChanged();
                hideStyleFilterView();
            }
        });
        slideInAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.translate_in);
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start of the slide-in so the animation can be seen;
                // slide-out hides it only at its end.
                llStyleFilter.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideOutAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.translate_out);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llStyleFilter.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.findViewById(R.id.fl_style_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置上一次选中状态，保证筛选列表上一次选中和当前选中的风格一致
                if(null != styleFilterAdapter) {
                    // Aligns the grid's highlighted entry with the page actually shown before the
                    // overlay opens.
                    styleFilterAdapter.setLastSelect(currentId);
                    styleFilterAdapter.notifyDataSetChanged();
                }
                // 风格过滤点击
                if (!isStyleFilterShow) {
                    showStyleFilterView();
                } else {
                    hideStyleFilterView();
                }
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.style_list_pager);

        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //如果当前页面未缓存，显示加载动画
                if(styleSparseArray.get(currentId) == null) {
                    isShowProgress = true;
                } else {
                    isShowProgress = false;
                }
                setFragmentData(type, currentId);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean isRefreshEnable = true;
                if(null != adapter) {
                    //判断是否在顶部，在顶部的时候才允许下拉刷新
                    StyleWallRecyclerFragment styleWallRecyclerFragment = adapter.getCurrentFragment(currentId);
                    // Refresh is allowed only when the current page is scrolled to its top and the
                    // pager is not between pages. If no fragment is held for currentId, only the
                    // offset decides.
                    if(null != styleWallRecyclerFragment && !styleWallRecyclerFragment.isOnTop() || pagerOffSet != 0) {
                        isRefreshEnable = false;
                    }
                }

                return isRefreshEnable;
            }
        });
        // Keys the frame's last-update time to this fragment.
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);

        /*
         * 指示器指定viewpager
         */
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
        indicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The shadow divider shows only after the tabs have scrolled away from their
                // start. Returning false lets the indicator still handle the touch.
                if(indicator.getScrollX() == 0) {
                    shadowDivider.setVisibility(View.GONE);
                } else {
                    shadowDivider.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });

        headTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The head tag jumps straight to the first page.
                viewPager.setCurrentItem(0);
            }
        });

        reloadView = view.findViewById(R.id.rl_load_error);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the app-level init response is missing, the activity's init runs again before
                // this fragment refetches.
                reloadView.setVisibility(View.GONE);
                //判断主页初始化是否成功
                if(XsjApp.getInstance().getInitResp() == null) {
                    ((BaseActivity)getActivity()).initData();
                }
                initData();
            }
        });
    }

    //隐藏风格筛选浮层
    private void hideStyleFilterView() {
        // The flag is reset first so the next filter tap opens the overlay again.
        isStyleFilterShow = false;
        llStyleFilter.startAnimation(slideOutAnim);
        tvFilterTitle.setVisibility(View.GONE);
        indicator.setVisibility(View.VISIBLE);
        ivFilter.startAnimation(operatingUpAnim);
    }

    private void showStyleFilterView() {
        // Mirrors hideStyleFilterView: the indicator is hidden while the filter title is shown.
        isStyleFilterShow = true;
        llStyleFilter.startAnimation(slideInAnim);
        ivFilter.startAnimation(operatingDownAnim);
        //打开筛选列表
        tvFilterTitle.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.GONE);

    }

    private void initData() {
        // Sends the first request with "nt" set to 0; its result always goes to page 0.
        isLoading = true;
        showProgress();

        HttpConnection.getInstance().sendReq(NetworkApi.STYLE_WALL, StyleListResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                // updateUI is posted with runOnUiThread only while the activity exists and is not
                // finishing; the visibility changes below run directly in the callback.
                if(result) {
                    final StyleListResp resp = (StyleListResp) msgOrBean;
                    if(getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUI(resp);
                            }
                        });
                    }

                    ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                } else {
                    // On failure, the server message is shown, the refresh frame is hidden and the
                    // reload view takes its place.
                    showToast(msgOrBean.toString());
                    ptrClassicFrameLayout.setVisibility(View.GONE);
                    reloadView.setVisibility(View.VISIBLE);
                }

                hideProgress();
                ptrClassicFrameLayout.refreshComplete();
                isLoading = false;
            }
        }, new BasicNameValuePair("nt", "0"));
    }


    /**
     * Tab setup runs only on the first call, and hasInitTagBar is set even if no tag bars arrived.
     * Every call builds a new adapter with max(count, tagBars.size(), 1) pages. For example, a
     * first call with 5 tags gives 5 pages; a later call has count 0 but tagBars.size() 5, which
     * still gives 5; no tags at all gives 1 page.
     */
    public void updateUI(StyleListResp resp) {
        //首次初始化指示器
        int count = 0;
        //不管数据是否变化，首次拉取一定初始化
        if(!hasInitTagBar) {
            if(null != resp.getTagBars() && resp.getTagBars().size() > 0) {
                if(isShowIndicator) {
                    tagBars = resp.getTagBars();
                    count = resp.getTagBars().size();
                    indicator.setVisibility(View.VISIBLE);
                    List<String> titles = new ArrayList<String>();
                    for (TagBar tagBar : resp.getTagBars()) {
                        titles.add(tagBar.getTitle());
                        tags.add(tagBar.getValue());
                    }
                    styleFilterAdapter = new StyleFilterAdapter(getActivity(), tagBars);
                    gvStyleFilter.setAdapter(styleFilterAdapter);
                    // Passes the indicator its own measured width for laying out the tabs.
                    indicator.setWidth(indicator.getMeasuredWidth());
                    indicator.setShadowDivider(shadowDivider);
                    indicator.setTabs(titles, headTag, headTagLayout);
                    indicator.setOnItemClickListener(this);
                    indicator.invalidate();
                } else {
                    indicator.setVisibility(View.GONE);
                }
            }
            hasInitTagBar = true;
        }
        ivFilter.setVisibility(View.VISIBLE);
        adapter = new StylePagerAdapter(getChildFragmentManager(), Math.max(Math.max(count, tagBars.size()), 1));
        // The response goes into the shared cache before setAdapter, so instantiateItem finds page
        // 0's data.
        adapter.setStyleByPosition(0, resp);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * 更新当前选中的tag数据源，并刷新
     * @param tag
     * @param position
     */
    public void setFragmentData(String tag, final int position) {
        // A call made while another request is running is dropped, and any progress flag set by
        // the caller is left as it was.
        if(isLoading) {
            return;
        }
        isLoading = true;
        if(isShowProgress) {
            showProgress();
        }
        HttpConnection.getInstance().sendReq(NetworkApi.STYLE_WALL, StyleListResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if(result) {
                    final StyleListResp resp = (StyleListResp) msgOrBean;
                    // Unlike initData, this checks only that the activity exists; the finishing
                    // check guards each notifyDataSetChanged.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first successful response builds the pager. Later ones
                                // either rebuild the tabs, when the titles changed, or just cache
                                // the data at the requested position.
                                if(adapter == null) {
                                    updateUI(resp);
                                } else {
                                    //判断tag是否为空
                                    if(resp.getTagBars() != null) {
                                        if(checkTagsChanged(resp.getTagBars())) {
                                            updateNewTagBars(resp.getTagBars(), position, resp);
                                        } else {
                                            //viewpager改变数据源
                                            adapter.setStyleByPosition(position, resp);
                                            if (!getActivity().isFinishing()) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    } else {
                                        //viewpager改变数据源
                                        adapter.setStyleByPosition(position, resp);
                                        if (!getActivity().isFinishing()) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // On failure, the cache and pages stay as they were; only the message is
                    // shown.
                    showToast(msgOrBean.toString());
                }

                hideProgress();
                ptrClassicFrameLayout.refreshComplete();
                isLoading = false;
            }
        }, new BasicNameValuePair("tag", tag));
    }

    //先做容错，防止出现数组越界
    private boolean checkTagsChanged(List<TagBar> newTagBars) {
        // Returns true if the old list is empty, the sizes differ, or any title at the same index
        // differs; otherwise false. For example, old [A,B] and new [A,C] give true, while equal
        // titles with different values give false, because only titles are compared. A null new
        // list against a non-empty old one gives false.
        boolean result = true;
        if(tagBars == null || tagBars.size() < 1) {
            result = true;
        } else {
            if(tagBars != null && newTagBars != null) {
                if(tagBars.size() != newTagBars.size()) {
                    return true;
                }
                //如果大小一样，判断名称是否一样
                if(tagBars.size() > 0 && newTagBars.size() > 0) {
                    for (int i = 0; i < tagBars.size(); i++) {
                        try {
                            if (!tagBars.get(i).getTitle().equals(newTagBars.get(i).getTitle())) {
                                return true;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * 当分类字段改变或增加时，更新tagbar，尽量保持重新排列之后还是在位置
     * @param newTagbars
     * @param lastPosition
     * @param resp
     */
    private void updateNewTagBars(List<TagBar> newTagbars, int lastPosition, StyleListResp resp) {
        // When lastPosition is a valid index into the old tagBars, its title is read before
        // the list is cleared below.
        String lastTitle = lastPosition < tagBars.size() ? tagBars.get(lastPosition).getTitle() : null;
        // lastTitle has already been read above, so the lists can be emptied and refilled here.
        tags.clear();
        tagBars.clear();
        tagBars.addAll(newTagbars);
        // Cached responses are keyed by position, and positions no longer match the same tags, so
        // all of them are dropped. The new count takes effect through the notifyDataSetChanged
        // that follows.
        adapter.clearCache();
        adapter.setNewCount(tagBars.size());
        adapter.notifyDataSetChanged();
        List<String> titles = new ArrayList<String>();
        for (TagBar tagBar : newTagbars) {
            titles.add(tagBar.getTitle());
            tags.add(tagBar.getValue());
        }
        //尝试重新定位指示器的位置并重新请求数据
        if(titles.contains(lastTitle)) {
            int j = 0;
            // The page is requested again only when the old title still sits at the same index.
            // The value titles.size()+1 ends the loop through i and marks through j that a request
            // went out. For example, with old tags [A,B,C] at position 1 and new tags [A,B,D,C], B
            // is still at 1 and is reloaded with no progress. With new tags [B,A], B moved to 0,
            // so the page the pager shows is requested below.
            for(int i = 0; i < titles.size(); i++) {
                j = i;
                if(titles.get(i).equals(lastTitle) && i == lastPosition) {
                    //重新请求同位置数据，不加动画
                    isLoading = false;
                    isShowProgress = false;
                    setFragmentData(tags.get(i), i);
                    i = titles.size()+1;
                    j = titles.size()+1;
                }
            }
            // If no request was issued, isLoading is cleared and the page the pager shows is loaded.
            if(j != titles.size()+1) {
                isLoading = false;
                loadShownPage();
            }
        } else {
            isLoading = false;
            loadShownPage();
        }
        // The indicator is rebuilt with the new titles, with the old position passed along.
        indicator.notifyDataChanged(titles, lastPosition);
    }

    /**
     * Forces a request, with progress, for the page the pager currently shows and makes it
     * current. If that position is past the new tag count, for example page 4 with 3 tags, nothing
     * is requested.
     */
    private void loadShownPage() {
        int shown = viewPager.getCurrentItem();
        if(shown < tags.size()) {
            isLoading = false;
            isShowProgress = true;
            type = tags.get(shown);
            currentId = shown;
            setFragmentData(type, shown);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The tag changes only for a valid position, but currentId is updated either way. No
        // request is sent here; loading is left to onPageSelected.
        if(tags != null && tags.size() > 0 && position < tags.size()) {
            ptrClassicFrameLayout.refreshComplete();
            type = tags.get(position);
        }
        currentId = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Kept for checkCanDoRefresh, which refuses to refresh while this is nonzero.
        pagerOffSet = positionOffset;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only a page with no cached response triggers a request, and isLoading is cleared first
        // so this request is sent even if another is still running. For example, a cached page 2
        // loads nothing, while an uncached page 3 is requested with progress.
        if(tags != null && tags.size() > 0 && position < tags.size()) {
            ptrClassicFrameLayout.refreshComplete();
            type = tags.get(position);
            if(styleSparseArray.get(position) == null) {
                isLoading = false;
                isShowProgress = true;
                setFragmentData(type, position);
            }
        }
        currentId = position;
    }

    /**
     * Pages are StyleWallRecyclerFragment instances, filled from the outer class's
     * styleSparseArray as they are instantiated.
     */
    class StylePagerAdapter extends FragmentStatePagerAdapter {
        private int count;

        /**
         * Maps each position to the fragment made for it by getItem. destroyItem removes the
         * entry, so getCurrentFragment returns null for pages the pager has dropped.
         */
        private SparseArray<StyleWallRecyclerFragment> mPageReference = new SparseArray<StyleWallRecyclerFragment>();

        public StylePagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate each page,
            // which is how newly cached data reaches the fragments.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            StyleWallRecyclerFragment styleWallFragment = new StyleWallRecyclerFragment();
            // getItem is called only when the pager needs a new fragment for a position, so the
            // reference is recorded here.
            mPageReference.put(position, styleWallFragment);

            return styleWallFragment;
        }

        public StyleWallRecyclerFragment getCurrentFragment(int position) {
            return mPageReference.get(position);
        }


        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the held fragment or one made by getItem. Cached fields are then
            // copied in; a page with no cached data is left as it is.
            StyleWallRecyclerFragment styleWallFragment = (StyleWallRecyclerFragment) super.instantiateItem(container, position);
            StyleListResp styleListResp = styleSparseArray.get(position);
            if(null != styleListResp) {
                (styleWallFragment).setUpdateInfo(styleListResp.getUpdateInfo());
                (styleWallFragment).setStyleListItems(styleListResp.getStyles());
                // 判断是否是最后一页
                (styleWallFragment).setIsEnd(styleListResp.isEnd());
                // 设置分页标识
                (styleWallFragment).setWp(styleListResp.getWp());
            }

            return styleWallFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry keeps the refresh check from consulting a fragment that is no
            // longer attached.
            mPageReference.remove(position);
        }

        public void setStyleByPosition(int position, StyleListResp style) {
            // A null response is stored as an empty StyleListResp, so the position still counts as
            // cached. onPageSelected then sends no request for it, and a refresh of it shows no
            // progress.
            styleSparseArray.remove(position);
            if(style != null) {
                styleSparseArray.put(position, style);
            } else {
                styleSparseArray.put(position, new StyleListResp());
            }
        }

        public void clearCache() {
            if(null != styleSparseArray) {
                // Empties the cache shared with the outer class, not a copy.
                styleSparseArray.clear();
            }
        }

        public void setNewCount(int count) {
            // The pager sees the new count only after the next notifyDataSetChanged.
            this.count = count;
        }
    }
}
