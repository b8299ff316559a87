/*
 * Loads one tuan wall list from the network and shows it in a TuanPageFragment inside a
 * pull-to-refresh frame. init finds or creates the fragment and wires the pull handler. onCreate
 * sets the title from the URI params and starts the first load. initData sends the request, and
 * its callback pushes the response into the fragment through updateUI. The isLoading flag is
 * shared between the pull handler and the callback so that only one request runs at a time.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.fragment.TuanPageFragment;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.TuanListResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class TuanSingleListActivity extends BaseActivity {

    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private TuanPageFragment tuanPageFragment;
    /**
     * Set when a request starts and cleared in the callback; while it is set, a pull-to-refresh
     * does not send a second request.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = mUriParams.get("title");
        if (!TextUtils.isEmpty(title)) {
            setTextTitle(title);
        }
        initData();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Reuses a fragment already registered under this activity's tag, such as one restored by
        // the fragment manager, so a duplicate is not added later in updateUI.
        if (getSupportFragmentManager().findFragmentByTag(getTag()) instanceof TuanPageFragment) {
            tuanPageFragment = (TuanPageFragment) getSupportFragmentManager().findFragmentByTag(getTag());
        } else {
            tuanPageFragment = new TuanPageFragment();
        }
        // The fragment's load-more requests use the same API as the first page.
        tuanPageFragment.setLoadMoreNetType(NetworkApi.TUAN_SINGLE_WALL);
        tuanPageFragment.setIsShowBaoyou(false);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (!isLoading) {
                    initData();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull can start only when the fragment's list is scrolled to its top, or before
                // any fragment exists.
                return tuanPageFragment == null || tuanPageFragment.isOnTop();
            }
        });
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
    }

    @Override
    public void initData() {
        isLoading = true;
        showProgress();
        // The activity's URI params are sent as the request parameters.
        HttpConnection.getInstance().sendReq(NetworkApi.TUAN_SINGLE_WALL, TuanListResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, final Object msgOrBean) {
                if(result){
                    final TuanListResp resp = (TuanListResp) msgOrBean;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI(resp);
                        }
                    });
                    ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                } else {
                    // On failure the list frame is hidden and the returned message is shown as a
                    // toast.
                    showToast(msgOrBean.toString());
                    ptrClassicFrameLayout.setVisibility(View.GONE);
                }
                hideProgress();
                ptrClassicFrameLayout.refreshComplete();
                // Cleared after every response, success or failure, so the next pull can reload.
                isLoading = false;
            }
        }, getUriParams());
    }

    private void updateUI(TuanListResp resp) {
        if (resp != null) {
            if (tuanPageFragment == null) {
                tuanPageFragment = new TuanPageFragment();
            }
            if (resp.getTuanWall() != null) {
                tuanPageFragment.setTuanWall(resp.getTuanWall());
                tuanPageFragment.setIsEnd(resp.getTuanWall().isEnd());
                tuanPageFragment.setWp(resp.getTuanWall().getWp());
            }
            tuanPageFragment.setBanners(resp.getBanners());
            // With no fragment under the tag yet, this is the first load and the fragment is
            // added; otherwise it is already showing and only its adapter is refreshed.
            if(getSupportFragmentManager().findFragmentByTag(getTag()) == null){
                // The add is skipped while the activity is finishing, and commitAllowingStateLoss
                // lets it run even after state has been saved.
                if(!this.isFinishing()){
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, tuanPageFragment, getTag())
                            .commitAllowingStateLoss();
                }

            } else {
                tuanPageFragment.getTuanAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_tuan;
    }

    @Override
    protected String getTag() {
        // The simple class name is the fragment tag that both init and updateUI look up.
        return getClass().getSimpleName();
    }
}
