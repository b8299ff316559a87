/*
 * Shows one category of articles in a pull-to-refresh list, loading the first page and then
 * further pages by cursor. Two Android lifecycle callbacks work together before any request:
 * setUserVisibleHint(true) sets isPrepared and onCreateView sets isDataLoaded, so whichever of
 * them runs second starts the first load. Each response stores isEnd and the cursor wp. loadMore
 * reuses wp to append pages to the same adapter, while a pull-to-refresh reloads the first page
 * into a new adapter.
 */
package com.lorridor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.adapter.ArticlesAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.ArticlesResp;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.RecyclerDivider;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * The isLoading flag is shared by loadData and loadMore, so only one request of either kind is in
 * flight at a time.
 */
public class ArticlesFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private View noneTip;

    /**
     * Set on the first visible hint; one of the conditions loadData needs.
     */
    private boolean isPrepared;
    /**
     * Set in onCreateView, so loadData never runs before the views exist.
     */
    private boolean isDataLoaded;
    private boolean isLoading;
    /**
     * True once the server reports no further pages; it stops the scroll listener from calling
     * loadMore.
     */
    private boolean isEnd;
    private LinearLayoutManager llm;
    private ArticlesAdapter adapter;
    private String type;
    /**
     * Paging cursor from the latest response; sent back as the "wp" parameter by loadMore.
     */
    private String wp;
    private String noItemTip;

    /**
     * Passes the arguments through a Bundle so they are restored again in onCreate when the system
     * recreates the fragment.
     */
    public static ArticlesFragment getInstance(String type, String noItemTip) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_type", type);
        bundle.putString("bundle_no_item_tip", noItemTip);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.type = getArguments().getString("bundle_type");
            this.noItemTip = getArguments().getString("bundle_no_item_tip");
        }
    }

    /**
     * A first load only starts here if onCreateView has already run; a non-null adapter means the
     * first page has already arrived.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isPrepared = true;
            if (adapter == null && !TextUtils.isEmpty(type)) {
                loadData();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. It must be detached from its old
        // parent before being returned, because Android refuses to add a view that still has a
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_articles, container, false);
            initViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        isDataLoaded = true;
        if (adapter == null) {
            loadData();
        }
        return rootView;
    }

    /**
     * The guard holds the request until both lifecycle flags are set and type is non-empty. It
     * also blocks a second request while one is running. The request sends only the type, so each
     * call fetches the first page again.
     */
    private void loadData() {
        if (isPrepared && isDataLoaded && !isLoading && !TextUtils.isEmpty(type)) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.WRITER_ARTICLES_INDEX, ArticlesResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        isDataLoaded = true;
                        ArticlesResp resp = (ArticlesResp) msgOrBean;
                        // A fresh adapter on every success makes a pull-to-refresh replace the
                        // list rather than append to it.
                        adapter = new ArticlesAdapter(context);
                        isEnd = resp.isEnd();
                        wp = resp.getWp();
                        adapter.setEnd(isEnd);
                        // On an empty first page the new adapter is kept but not attached, and the
                        // empty tip is shown instead. Because adapter is then non-null, later
                        // visible hints do not retry.
                        if (resp.getArticles() != null && resp.getArticles().size() > 0) {
                            adapter.setArticles(resp.getArticles());
                            recyclerView.setAdapter(adapter);
                            noneTip.setVisibility(View.GONE);
                        } else {
                            noneTip.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    // Ends the pull-to-refresh animation on success and on failure alike.
                    // isLoading is cleared only after the response, so new requests stay blocked
                    // until then.
                    ptrClassicFrameLayout.refreshComplete();
                    isLoading = false;
                }
            }, new BasicNameValuePair("type", type));
        }
    }

    private void initViews(View v) {
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.ptr_frame_layout);
        noneTip = v.findViewById(R.id.ll_no_message_tip);

        if (!TextUtils.isEmpty(noItemTip)) {
            TextView tvEmptyTip = (TextView) v.findViewById(R.id
                    .tv_no_message_tip);
            SpannableStringBuilder style = new SpannableStringBuilder(noItemTip);
            // Colours the characters from index length-11 up to length-6. For example, in a
            // 20-character tip that is indices 9 through 13.
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color
                    .colorPrimary)), noItemTip.length() - 11, noItemTip.length() - 6,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvEmptyTip.setText(style);
            tvEmptyTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.jumpToContributeQAPage(getActivity());
                }
            });
        }
        ptrClassicFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when item 0 is the first visible row and sits flush at
                // the top of the list.
                return llm != null && llm.findFirstVisibleItemPosition() == 0 &&
                        llm.getChildCount() > 0 && llm.getChildAt(0).getTop() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more once the last visible position is within the final two rows. For
                // example, with 10 items, last visible position 8 passes the check because 8 > 7.
                // It stays off after the end is reached.
                if (!isEnd && adapter != null && adapter.getItemCount() > 2 && llm.findLastVisibleItemPosition() > llm
                        .getItemCount() - 3) {
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.addItemDecoration(new RecyclerDivider(getActivity()));
    }

    /**
     * Needs an adapter from a successful first load. New articles are appended using the stored wp
     * cursor.
     */
    private void loadMore() {
        if (!isLoading && adapter != null) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.WRITER_ARTICLES_INDEX, ArticlesResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        ArticlesResp resp = (ArticlesResp) msgOrBean;
                        isEnd = resp.isEnd();
                        wp = resp.getWp();
                        adapter.setEnd(isEnd);
                        if (resp.getArticles() != null && resp.getArticles().size() > 0) {
                            // The old item count becomes the insertion start. For example, 10 rows
                            // plus 5 new articles notify an insert of 5 rows at positions 10 to
                            // 14.
                            int start = adapter.getItemCount();
                            adapter.addArticles(resp.getArticles());
                            adapter.notifyItemRangeInserted(start, resp.getArticles().size());
                        } else {
                            // An empty page counts as the end even when the server did not set the
                            // end flag. This stops further loadMore calls from the scroll
                            // listener.
                            if (!isEnd) {
                                isEnd = true;
                            }
                            adapter.setEnd(true);
                            // Rebinds the last row so it is drawn again after setEnd(true).
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    ptrClassicFrameLayout.refreshComplete();
                    isLoading = false;
                }
            }, new BasicNameValuePair("wp", wp));
        }
    }
}
