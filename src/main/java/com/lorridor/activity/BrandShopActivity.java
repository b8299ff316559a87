/*
 * Shows a brand shop page made of brand info plus a list of topics, loaded page by page with
 * pull-to-refresh and endless scrolling. loadData requests the first page without a cursor and
 * replaces the adapter's content. loadMore sends the cursor wp from the previous response and
 * appends the result. Both share the isLoading flag, so only one request runs at a time, and both
 * update isEnd, which stops further paging. A scroll listener triggers loadMore near the end of
 * the list and shows the back-to-top and history buttons while the user scrolls upward far from
 * the top.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorridor.R;
import com.lorridor.adapter.BrandShopAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.BrandIndexResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class BrandShopActivity extends BaseActivity {

    private ImageView ivBackTop;
    private ImageView ivFeedBack;
    private RecyclerView recyclerView;
    private BrandShopAdapter adapter;
    private LinearLayoutManager llm;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Paging cursor returned by the server; empty until the first successful response.
     */
    private String wp;
    /**
     * Set from each response; once it is true, scrolling no longer calls loadMore.
     */
    private boolean isEnd;
    /**
     * Prevents overlapping requests; each callback clears it whether the request succeeded or
     * failed.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_brand_shop;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ivBackTop = (ImageView)findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
                // A smooth scroll over a long list can take a while, so after 600 ms any remaining
                // motion is stopped and the list jumps straight to position 0.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.stopScroll();
                        recyclerView.scrollToPosition(0);
                    }
                }, 600);
            }
        });

        ivFeedBack = (ImageView)findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToHistory(BrandShopActivity.this);
            }
        });

        ptrClassicFrameLayout = (PtrClassicFrameLayout)findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                boolean canRefresh = false;
                // canRefresh is true only when item 0 is the first visible item and its top edge
                // is at 0, meaning the list is fully scrolled up. For example, a first visible
                // item of 3 gives false.
                if (llm.findFirstVisibleItemPosition() == 0) {
                    if (llm.findViewByPosition(0) != null && llm.findViewByPosition(0).getTop() == 0) {
                        canRefresh = true;
                    }
                }
                // With fewer than two items, or before the adapter exists, pulling is always
                // allowed, so a nearly empty page can still be refreshed.
                if (adapter != null && adapter.getItemCount() >= 2) {
                    if (canRefresh) {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadData();
            }
        });
        // Ties the header's last-update time to this activity.
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 items, loadMore fires once the last visible position exceeds
                // 17. The more-than-two-items check stops a list that is little more than a header
                // from paging, and repeated scroll events during a request are absorbed by
                // isLoading.
                if (!isEnd) {
                    if (adapter != null && adapter.getItemCount() > 2) {
                        if (llm.findLastVisibleItemPosition() > llm.getItemCount() - 3) {
                            loadMore();
                        }
                    }
                }
                // The buttons appear only while scrolling upward with the first visible item past
                // index 4. Any downward scroll, or a position near the top, hides them.
                if (dy < 0 && adapter != null && llm.findFirstVisibleItemPosition() > 4) {
                    ivBackTop.setVisibility(View.VISIBLE);
                    ivFeedBack.setVisibility(View.VISIBLE);
                } else {
                    ivBackTop.setVisibility(View.GONE);
                    ivFeedBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter = new BrandShopAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadData() {
        // A refresh pulled while another request is running is ended at once, so the header does
        // not stay open.
        if (isLoading) {
            ptrClassicFrameLayout.refreshComplete();
            return;
        }
        // The progress indicator shows only before the first successful load; later refreshes rely
        // on the pull header instead.
        if (TextUtils.isEmpty(wp)) {
            showProgress();
        }
        isLoading = true;
        // No wp parameter is sent, so this always requests the first page, even after paging has
        // advanced.
        HttpConnection.getInstance().sendReq(NetworkApi.BRAND_SHOP, BrandIndexResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    BrandIndexResp resp = (BrandIndexResp) msgOrBean;
                    if (resp != null) {
                        // The new cursor and end flag replace the old ones. Brand info and topics
                        // are replaced, but an empty topic list leaves the previous topics on
                        // screen.
                        wp = resp.getWp();
                        isEnd = resp.isEnd();
                        if (resp.getBrandInfo() != null) {
                            adapter.setBrandInfo(resp.getBrandInfo());
                        }
                        if (resp.getTopics() != null && resp.getTopics().size() > 0) {
                            adapter.setTopics(resp.getTopics());
                        }
                        adapter.setIsEnd(isEnd);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure, msgOrBean is treated as an error message.
                    showToast(msgOrBean.toString());
                }
                // These lines run on success and failure alike, closing the pull header and
                // progress indicator and releasing isLoading.
                ptrClassicFrameLayout.refreshComplete();
                hideProgress();
                isLoading = false;
            }
        }, getUriParams());
    }

    /**
     * Unlike loadData, this shows no progress and leaves the pull header alone; a call made during
     * another request is simply dropped.
     */
    private void loadMore() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        HttpConnection.getInstance().sendReq(NetworkApi.BRAND_SHOP, BrandIndexResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    BrandIndexResp resp = (BrandIndexResp) msgOrBean;
                    if (resp != null) {
                        // The returned cursor replaces the one just sent, so the next loadMore
                        // asks for the following page.
                        wp = resp.getWp();
                        isEnd = resp.isEnd();
                        if (resp.getTopics() != null && resp.getTopics().size() > 0) {
                            // New topics are appended after the existing ones instead of replacing
                            // them.
                            adapter.addTopics(resp.getTopics());
                        }
                        adapter.setIsEnd(isEnd);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(msgOrBean.toString());
                }
                isLoading = false;
            }
        }, getUriParams(new BasicNameValuePair("wp", wp)));
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }
}
