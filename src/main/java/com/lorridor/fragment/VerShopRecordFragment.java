/*
 * Shows a shop's verification records in a paged RecyclerView fetched from the SHOP_EXAMINE
 * endpoint. The host must call setShopId before the view is created, because loadData and loadMore
 * both return without a request when shopId is empty. The host activity must be a BaseActivity,
 * since its getUriParams builds the query. The first page replaces the adapter's records and
 * switches between the list and an empty-state panel. Later pages are appended using the wp cursor
 * from the previous response, and stop once isEnd is true; isLoading keeps the two kinds of
 * request from overlapping.
 */
package com.lorridor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.VerShopRecordAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseFragment;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.VerRecordResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.utils.BackTopListener;
import com.lorridor.ui.widget.RecyclerDivider;
import com.lorridor.utils.UIHelper;

/**
 * 审核店铺记录
 */
public class VerShopRecordFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls, so the inflated view, adapter and loaded records survive the
     * fragment's view being recreated.
     */
    private View rootView;

    private RecyclerView recyclerView;
    private VerShopRecordAdapter adapter ;
    private LinearLayoutManager llm ;


    private ImageView ivBackTop;
    private ImageView ivFeedBack;

    private BackTopListener listener ;   //通知activity backTop
    /**
     * Told after each successful first-page response whether the shop has any verification
     * records.
     */
    private VerRecordListener verRecordListener ;

    private String shopId ;
    private boolean isLoading ;
    /**
     * Paging cursor returned by the server; loadMore sends it back and does nothing while it is
     * empty.
     */
    private String wp ;
    /**
     * Set from each successful response; once true, the scroll listener stops asking for more
     * pages.
     */
    private boolean isEnd ;

    private TextView noneTip ;
    private NestedScrollView nestedScrollView ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logged on every view creation, with whatever shopId was set beforehand, possibly null.
        StatisticsUtils.shopDetailClickYanDianItem(getActivity(),shopId);
        // Only the first creation inflates and loads; a later call reuses the cached view.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_ver_shop_record,container,false);
            initViews(rootView);
            loadData();
        }else{
            // A reused view may still be attached to its previous container; detaching it avoids
            // the IllegalStateException Android throws when a view that already has a parent is
            // added again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null){
                parent.removeView(rootView);
            }
        }
        return rootView ;
    }

    private void initViews(View v){
        ivFeedBack = (ImageView) v.findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                UIHelper.jumpToHistory(getActivity());
            }
        });
        ivBackTop = (ImageView) v.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both floating buttons hide at once; onScroll shows them again only while
                // scrolling up past the third row.
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
                if (listener != null) {
                    listener.onBackTop();
                }
                // After 600 ms the list jumps straight to the first row, so it ends at the top
                // even if the smooth scroll is still running.
                recyclerView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                }, 600);
            }
        });

        noneTip = (TextView) v.findViewById(R.id.tv_none_tip);
        // The empty-state panel stays hidden until a first-page response comes back with no
        // records.
        noneTip.setVisibility(View.GONE);
        nestedScrollView = (NestedScrollView) v.findViewById(R.id.nest_scroll_view);
        nestedScrollView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new RecyclerDivider(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //自动加载更多

                if (!isEnd && adapter != null && adapter.getItemCount() > 2 && llm.findLastVisibleItemPosition() > llm.getItemCount() - 3 ) {
                    // Reached when more than two items exist and the last visible index is past
                    // itemCount - 3; with 10 items that means index 8 or 9 is on screen.
                    loadMore();
                }
                // Runs on every scroll event, including ones that just triggered loadMore.
                onScroll(llm.findFirstVisibleItemPosition(), dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        adapter = new VerShopRecordAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadData() {
        // Returns without effect while a request is pending or before setShopId has supplied an
        // id.
        if(isLoading || TextUtils.isEmpty(shopId)) return;

        // The progress indicator appears only while the adapter holds fewer than two rows.
        if (adapter.getItemCount() < 2) {
            showProgress();
        }
        isLoading = true;

        // The first page sends only shopId and no wp, so it always starts from the beginning.
        HttpConnection.getInstance().sendReq(NetworkApi.SHOP_EXAMINE, VerRecordResp.class, new NetworkCallback() {

            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    VerRecordResp recordResp = (VerRecordResp) msgOrBean;
                    // The cursor and end flag are stored even when the page is empty, so they
                    // govern later loadMore calls.
                    wp = recordResp.getWp();
                    isEnd = recordResp.isEnd();
                    adapter.setIsEnd(isEnd);
                    if (recordResp.getExamines() != null && recordResp.getExamines().size() > 0) {
                        // setRecords replaces whatever the adapter held rather than appending.
                        adapter.setRecords(recordResp.getExamines() );

                        noneTip.setVisibility(View.GONE);
                        nestedScrollView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        if(verRecordListener != null){
                            verRecordListener.hasVerRecord(true);
                        }
                    }else {
                        if(verRecordListener != null){
                            verRecordListener.hasVerRecord(false);
                        }

                        nestedScrollView.setVisibility(View.VISIBLE);
                        noneTip.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure, msgOrBean carries the message to show, and the list and the
                    // empty panel keep their previous visibility.
                    showToast(msgOrBean.toString() );
                }
                // Progress and the loading flag are cleared on both outcomes, so a failed load can
                // be retried.
                hideProgress();
                isLoading = false;
            }
        },((BaseActivity)getActivity()).getUriParams(new BasicNameValuePair("shopId",shopId)));
    }

    private void loadMore(){
        // Paging runs only while the app-wide retryCount is at most 3. Each failed page adds one
        // and a success resets it to 0, so starting from 0, four failures in a row stop paging.
        // WaterFallFragment uses the same counter.
        if(XsjApp.getInstance().retryCount <= 3 && !isLoading && !TextUtils.isEmpty(shopId) && !TextUtils.isEmpty(wp)){
            isLoading = true ;

            BasicNameValuePair[]  basicNameValuePairs = {new BasicNameValuePair("shopId",shopId),new BasicNameValuePair("wp",wp)};
            HttpConnection.getInstance().sendReq(NetworkApi.SHOP_EXAMINE, VerRecordResp.class, new NetworkCallback() {

                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        VerRecordResp recordResp = (VerRecordResp) msgOrBean;
                        wp = recordResp.getWp();
                        isEnd = recordResp.isEnd();
                        adapter.setIsEnd(isEnd);
                        if (recordResp.getExamines() != null && recordResp.getExamines().size() > 0) {
                            // Insertion starts at the old item count; with 10 rows and 5 new
                            // records, positions 10 to 14 are announced as inserted.
                            int start = adapter.getItemCount() ;
                            adapter.addRecords(recordResp.getExamines() );
                            adapter.notifyItemRangeInserted(start,recordResp.getExamines().size());

                        }else {
                            // An empty page adds nothing, so only the last row is rebound after
                            // setIsEnd has updated the end flag.
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                        XsjApp.getInstance().retryCount = 0;
                    } else {
                        showToast(msgOrBean.toString());
                        XsjApp.getInstance().retryCount++;
                    }
                    isLoading = false;
                }
            },((BaseActivity)getActivity()).getUriParams(basicNameValuePairs));
        }
    }


    public void onScroll(int firstVisibleItem, int scrollY) {
        // Buttons show when dy is negative, that is while scrolling back up, and the first visible
        // row is beyond index 2; any other scroll hides them.
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivFeedBack.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before the view is created; loadData runs only on the first onCreateView and
     * does nothing with an empty id.
     */
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * Notified when the back-to-top button is tapped.
     */
    public void setListener(BackTopListener listener) {
        this.listener = listener;
    }

    public void setVerRecordListener(VerRecordListener verRecordListener) {
        this.verRecordListener = verRecordListener;
    }

    public interface VerRecordListener{
        void hasVerRecord(boolean hasVerRecord);
    }
}
