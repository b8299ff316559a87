/*
 * Fetches one brand topic using the topicId from the launch URI, then fills a vertical list with
 * it and wires up the buy and more buttons. onCreate reads the id and starts the request. The
 * network callback passes a successful response to dealResp, which builds the adapter and both
 * click handlers from that response. Until a response arrives, the list has no adapter and the
 * buttons have no click listeners.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.lorridor.R;
import com.lorridor.adapter.BrandDetailAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.BrandTopicDetailResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.UIHelper;

public class BrandDetailActivity extends BaseActivity {

    private String topicId;
    private Button btnBuy;
    private Button btnMore;
    private RecyclerView recyclerView;
    private BrandDetailAdapter adapter;
    private LinearLayoutManager llm;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // topicId comes from the URI parameters held by the base class; it is sent with the
        // request and logged on buy clicks.
        topicId = mUriParams.get("topicId");
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_brand_detail;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.WHITE;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Alpha 0 makes the toolbar start fully transparent.
        setToolbarAlphaWithAnim(0);
        btnBuy = (Button)findViewById(R.id.btn_buy);
        btnMore = (Button)findViewById(R.id.btn_more);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
    }

    @Override
    public void initData() {
        // Failed requests are dropped silently: only a true result reaches dealResp. The topicId
        // pair is added to the base URI parameters for the request.
        HttpConnection.getInstance().sendReq(NetworkApi.BRAND_TOPIC_DETAIL, BrandTopicDetailResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    BrandTopicDetailResp resp = (BrandTopicDetailResp) msgOrBean;
                    dealResp(resp);
                }
            }
        }, getUriParams(new BasicNameValuePair("topicId", topicId)));
    }

    /**
     * A null response leaves the screen empty. A non-null one replaces any previous adapter and
     * listeners.
     */
    private void dealResp(final BrandTopicDetailResp resp) {
        if (resp != null) {
            adapter = new BrandDetailAdapter(this, resp);
            recyclerView.setAdapter(adapter);
            // Keeps the cover height reported by the server.
            height = resp.getCoverH();

            // Both listeners capture this response, so each click opens a link from the last
            // response handled. The buy click logs the topicId before jumping.
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.addBrandDetailBuyClick(getApplicationContext(), topicId);
                    UIHelper.jumpByUri(BrandDetailActivity.this, resp.getLink());
                }
            });
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.addBrandDetailMoreClick(getApplicationContext());
                    UIHelper.jumpByUri(BrandDetailActivity.this, resp.getMoreLink());
                }
            });
        }
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }
}
