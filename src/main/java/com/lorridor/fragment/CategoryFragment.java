/*
 * Shows a category screen: a header grid of category menu entries sits above a staggered waterfall
 * of wall items, with pull-to-refresh, paged loading, and back-to-top and feedback buttons.
 * initData requests the menu and the first wall page together, and dealResp fills both adapters
 * from the response. When the grid nears the bottom, onScroll calls onLoadMore, which sends the
 * stored wp value to fetch and append the next page until the server marks the wall as ended. The
 * full reload and paged loads share isLoading, so only one request runs at a time; each response
 * callback clears it. A broadcast receiver, registered in onCreate and removed in onDestroy,
 * reloads on personality changes and redraws the wall when favorites change.
 */
package com.lorridor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.ExtendableListView;
import com.etsy.android.grid.StaggeredGridView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.CategoryMenuAdapter;
import com.lorridor.adapter.WaterfallAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.CategoryMenu;
import com.lorridor.bean.Wall;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.CategoryMenuResp;
import com.lorridor.network.bean.WaterFall;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.widget.MyGridView;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class CategoryFragment extends BaseFragment implements ExtendableListView.StaggeredOnScrollListener{
    /**
     * Inflated once and reused across onCreateView calls, so all widget fields and adapters
     * survive view recreation.
     */
    private View view;
    private MyGridView myGridView;
    private MyReceiver receiver;

    private WaterfallAdapter waterfallAdapter;
    private CategoryMenuAdapter categoryMenuAdapter;
    private View footerView, noMoreFooter;
    private StaggeredGridView staggeredGridView;
    private View headView;
    /**
     * Only isEnd starts true; isLoading starts false. With isEnd true, scrolling near the bottom
     * before any wall response shows the no-more footer instead of requesting a page.
     */
    private boolean isLoading,isEnd = true;
    /**
     * Paging value taken from the last wall response and sent back as the "wp" parameter; an empty
     * value stops paging.
     */
    private String wp;
    private TextView tvBabySetFilter;
    private RelativeLayout rlSearchBar;
    private EditText etSearch;
    private ImageView ivClean;
    private String searchKey;
    /**
     * Time of the last successful initData response in milliseconds; 0 until then, so the age
     * check in onCreateView always reloads on first display.
     */
    private long time;
    private View reloadView;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private ImageView ivBackTop, ivFeedBack;
    /**
     * Set once noMoreFooter has replaced footerView in the grid, so the swap happens only once.
     */
    private boolean isEmptyFooterAdded;
    /**
     * Read by the header item click listener; replaced only by a non-empty menu list.
     */
    private List<CategoryMenu> categoryMenus;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        time = 0;
        // Registered on the hosting activity for the whole fragment lifetime, so broadcasts arrive
        // even while no view exists; onDestroy must unregister it from the same activity.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_login_action");
        filter.addAction("personality_set_action");
        filter.addAction("favorite_add_action");
        filter.addAction("favorite_del_action");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_new_category, container, false);
            initViews(view, inflater);
        }
        // A reused view may still be attached to the container of an earlier onCreateView; Android
        // throws if a view that already has a parent is added again, so it is detached first.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
        // Reload when nothing is shown yet or the data is older than two minutes
        if (categoryMenuAdapter == null ||
                categoryMenuAdapter.getCount() == 0
                || System.currentTimeMillis() - time > 120000) {
            initData();
        }
        // Each display starts with the inline search field hidden and the key cleared, whatever
        // was typed before.
        etSearch.setVisibility(View.GONE);
        ivClean.setVisibility(View.GONE);
        searchKey = "";
        return view;
    }

    public void initData() {
        // A pull-to-refresh, reload click or broadcast that arrives while any load runs is
        // dropped; the flag is cleared at the end of the callback.
        if (!isLoading) {
            isLoading = true;
            // The progress indicator appears only on an empty wall; with items shown, the
            // pull-to-refresh header already shows activity.
            if (waterfallAdapter == null || waterfallAdapter.getCount() == 0) {
                showProgress();
            }
            HttpConnection.getInstance().sendReq(NetworkApi.CATEGORY_MENU_REQ_TYPE,CategoryMenuResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if(result){
                        CategoryMenuResp catMenureps = (CategoryMenuResp) msgOrBean;
                        // Scrolling back to the top keeps the refreshed first page, which replaces
                        // the old items, in view.
                        if (waterfallAdapter != null && waterfallAdapter.getCount() > 0) {
                            staggeredGridView.smoothScrollToTop();
                        }
                        dealResp(catMenureps);
                        time = System.currentTimeMillis();
                        reloadView.setVisibility(View.GONE);
                    }else {
                        showToast(msgOrBean.toString());
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    // These run on success and failure alike: the grid and header, hidden since
                    // initViews, become visible and the refresh spinner stops.
                    staggeredGridView.setVisibility(View.VISIBLE);
                    headView.setVisibility(View.VISIBLE);
                    ptrClassicFrameLayout.refreshComplete();
                    hideProgress();
                    isLoading = false;

                }
            });
        }
    }

    private void dealResp(CategoryMenuResp catMenuresp) {
        // An empty or missing menu list leaves the current menu and click listener as they are.
        if (catMenuresp.getCategoryMenuList()!=null&&catMenuresp.getCategoryMenuList().size()>0){
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The bound check ignores a click at a position past the stored list.
                    if (categoryMenus != null && position < categoryMenus.size()) {
                        CategoryMenu wall = categoryMenus.get(position);
                        try {
                            // Any exception from starting the link is logged rather than thrown
                            // out of the click handler.
                            UIHelper.startActivity(getActivity(), wall.getLink());
                        } catch (Exception e) {
                            Logger.p(e);
                        }
                    }
                }
            });
            categoryMenus=catMenuresp.getCategoryMenuList();
            categoryMenuAdapter.setCategoryMenuItems((catMenuresp.getCategoryMenuList()));
            categoryMenuAdapter.notifyDataSetChanged();
        }

        Wall wall = catMenuresp.getWall();
        if (wall != null) {
            // Replaces the wall items, unlike onLoadMore, which appends them, so a reload restarts
            // paging from the first page with the new wp.
            waterfallAdapter.setWallItems(catMenuresp.getWall().getWallItems());
            waterfallAdapter.notifyDataSetChanged();
            isEnd = wall.isEnd();
            wp = wall.getWallparams();
        }
    }

    private void initViews(View view, LayoutInflater inflater) {
        ivBackTop = (ImageView) view.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are hidden at once; the three-argument onScroll shows them again
                // once the grid is scrolled past the third item.
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                staggeredGridView.smoothScrollToTop();
            }
        });
        ivFeedBack = (ImageView) view.findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToSuggestion(getActivity());
            }
        });

        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed when the wall is empty or the header sits at the very
                // top, i.e. the grid is scrolled fully up; otherwise the gesture scrolls the grid.
                return waterfallAdapter == null || waterfallAdapter.getCount() == 0 || (headView != null && headView.getTop() == 0);
            }
        });
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        staggeredGridView = (StaggeredGridView) view.findViewById(R.id.staggered_grid_view);
        staggeredGridView.setVisibility(View.GONE);
        categoryMenuAdapter = new CategoryMenuAdapter(getActivity());
        // Inflated with the grid as parent for layout parameters but not attached, since
        // addHeaderView attaches it.
        headView = inflater.inflate(R.layout.fragment_new_category_head, staggeredGridView, false);
        myGridView= (MyGridView) headView.findViewById(R.id.gv_category);
        myGridView.setAdapter(categoryMenuAdapter);
        staggeredGridView.addHeaderView(headView);
        // Stays hidden, like the grid, until the first initData callback.
        headView.setVisibility(View.GONE);
        waterfallAdapter = new WaterfallAdapter(getActivity());
        staggeredGridView.setAdapter(waterfallAdapter);
        staggeredGridView.setOnScrollListener(this);
        // Loading footer shown while a page is requested; noMoreFooter later takes its place when
        // isEnd is true.
        footerView = inflater.inflate(R.layout.recycler_view_footer, null);
        noMoreFooter = inflater.inflate(R.layout.empty_footer, null);
        footerView.setVisibility(View.GONE);
        staggeredGridView.addFooterView(footerView);
        reloadView = view.findViewById(R.id.rl_load_error);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no init response stored on the app, the activity's own initData is started
                // first, then this fragment reloads.
                if (XsjApp.getInstance().getInitResp() == null) {
                    ((BaseActivity) getActivity()).initData();
                }
                initData();
            }
        });
        ivClean = (ImageView) view.findViewById(R.id.iv_search_clean);
        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the TextWatcher, which also clears searchKey and hides
                // the button.
                etSearch.setText("");
                searchKey = "";
                ivClean.setVisibility(View.GONE);
            }
        });
        ivClean.setVisibility(View.GONE);
        tvBabySetFilter = (TextView) view.findViewById(R.id.tv_baby_filter);
        rlSearchBar = (RelativeLayout) view.findViewById(R.id.lr_search_bar);
        rlSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToSearchIndex(getActivity());
            }
        });
        etSearch = (EditText) view.findViewById(R.id.et_search);
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard and collapses the search field and its clean
                // button.
                if (!hasFocus) {
                    hideKeyBoard();
                    etSearch.setVisibility(View.GONE);
                    ivClean.setVisibility(View.GONE);
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before the edit, so it reflects the old text; afterTextChanged then sets
                // the final visibility from the new text.
                if (TextUtils.isEmpty(etSearch.getText().toString())) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // searchKey follows the field text on every edit; the clean button is shown for
                // any non-empty key.
                searchKey = etSearch.getText().toString();
                if (!TextUtils.isEmpty(searchKey)&&searchKey.length()>0) {
                    ivClean.setVisibility(View.VISIBLE);
                } else {
                    ivClean.setVisibility(View.GONE);
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard search action is consumed; other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });
    }



    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void onLoadMore() {
        // Set before any branch so onScroll cannot start another load; each branch clears it,
        // either directly, in the response callback or in the delayed runnable.
        isLoading = true;
        if (!isEnd && !TextUtils.isEmpty(wp)) {
            // retryCount is app-wide; it goes up on each failed page request and is reset to 0 on
            // success. After two failures in a row it is 2, so later calls hide the footer and
            // send nothing while the count stays above 1.
            if (XsjApp.getInstance().retryCount > 1) {
                footerView.setVisibility(View.GONE);
                isLoading = false;
            } else {
                StatisticsUtils.addDataLoadMoreEvent(getActivity(),getActivity().getClass().getSimpleName());
                // The wp value from the previous page selects the next one; the response is parsed
                // as WaterFall rather than CategoryMenuResp.
                HttpConnection.getInstance().sendReq(NetworkApi.CATEGORY_MENU_REQ_TYPE,WaterFall.class,
                        new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if(result){
                            WaterFall waterFallResp = (WaterFall) msgOrBean;
                            Wall wall = waterFallResp.getWall();
                            if (wall != null) {
                                waterfallAdapter.addWallItems(wall.getWallItems());
                                isEnd = wall.isEnd();
                                wp = wall.getWallparams();
                            }
                            // Notified even when the response has no wall, which leaves isEnd and
                            // wp unchanged, so the same page can be requested again.
                            waterfallAdapter.notifyDataSetChanged();
                            XsjApp.getInstance().retryCount = 0;
                        }else {
                            XsjApp.getInstance().retryCount++;
                            showToast(msgOrBean.toString());
                        }
                        footerView.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }, new BasicNameValuePair("wp", wp));
            }
        } else {
            // With no further page, the loading footer flashes for one second. The footer is
            // hidden only if the fragment is in RESUME state when the delay ends; isLoading is
            // cleared either way.
            footerView.setVisibility(View.VISIBLE);
            footerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mStatus == FRAGMENT_STATUS.RESUME) {
                        footerView.setVisibility(View.GONE);
                    }
                    isLoading = false;
                }
            }, 1000);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the visible range reaches one of the last two adapter positions. For example,
        // with 20 total items, 15 as first visible and 4 visible, 15 + 4 = 19 is above 18, so it
        // triggers; with 14 as first visible the sum of 18 does not.
        if (staggeredGridView != null
                && staggeredGridView.getChildCount() > 0 && totalItemCount > 0
                && firstVisibleItem + visibleItemCount > totalItemCount - 2
                && !isLoading) {
            if (isEnd) {
                noMoreFooter.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.GONE);
                // noMoreFooter is added and the loading footer removed just once; later calls only
                // set visibility.
                if (!isEmptyFooterAdded) {
                    staggeredGridView.addFooterView(noMoreFooter);
                    staggeredGridView.removeFooterView(footerView);
                    isEmptyFooterAdded = true;
                }
            } else {
                noMoreFooter.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
                onLoadMore();
            }

        }

    }

    class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // A personality change reloads menu and wall; any exception from the reload is
                // printed and swallowed, so onReceive returns normally.
                if("personality_set_action".equals(action)){
                    try {
                        initData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if("favorite_add_action".equals(action)
                        ||"favorite_del_action".equals(action)){
                    // A favorite change only redraws the existing wall items; no request is sent.
                    if (waterfallAdapter != null) waterfallAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void doSearch() {
    }


    private void hideKeyBoard() {
        try {
            // Any exception while getting the input service or hiding the keyboard is logged, and
            // the keyboard is left as is.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.p(e);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int scrollY) {
        // Both buttons appear once the grid is scrolled with firstVisibleItem of 3 or more and a
        // positive scrollY, and are hidden otherwise, including at the top.
        if(scrollY>0&&firstVisibleItem>2){
            ivBackTop.setVisibility(View.VISIBLE);
            ivFeedBack.setVisibility(View.VISIBLE);
        }else{
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }
    }
}
