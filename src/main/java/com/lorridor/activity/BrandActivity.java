/*
 * Shows a three-column grid of brands. init builds the grid and its adapter, onCreate sets the
 * title and calls initData, and the SHOP_BRAND response fills the adapter and refreshes it. The
 * inner item decoration sets each item's spacing from its position and view type, so items of type
 * 1 get extra space above them and the last item gets a larger bottom margin.
 */
package com.lorridor.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorridor.R;
import com.lorridor.adapter.CategoryIndexAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BrandResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.Logger;

/**
 * 品牌
 */
public class BrandActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CategoryIndexAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTextTitle(getString(R.string.brand));
        initData();
    }

    @Override
    public void initData() {
        showProgress();
        HttpConnection.getInstance().sendReq(NetworkApi.SHOP_BRAND, BrandResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                // On failure msgOrBean carries the message text shown in the toast, and the
                // progress indicator is hidden in both cases. A successful response without brands
                // leaves the grid as it was.
                if (result) {
                    BrandResp resp = (BrandResp) msgOrBean;
                    if (resp.getBrands() != null) {
                        adapter.setBrands(resp.getBrands());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(msgOrBean.toString());
                }
                hideProgress();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new CategoryIndexAdapter(getApplicationContext(), gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ViewItemDecoration());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_brand;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * 类似品牌列表的Item,按第一个位置加上间距的代码实现见下。
     */
    class ViewItemDecoration extends RecyclerView.ItemDecoration {

        public ViewItemDecoration(){
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Offsets are pixel values written into outRect. Example with 10 items: position 0 of
            // type 1 gets top 50 and bottom 45. Position 4 of type 1 gets top 130 and bottom 45,
            // while position 4 of another type keeps its top and gets bottom 40. Position 9 gets
            // bottom 120 whatever its type, because the last-item check runs after the others and
            // overwrites bottom.
            int itemPosition=parent.getChildAdapterPosition(view);
            Logger.debug(getTag(),"position:"+itemPosition);
            RecyclerView.Adapter adapter=parent.getAdapter();
            int type=adapter.getItemViewType(itemPosition);
            // Position 0 of any type other than 1 gets no offsets here.
            if (itemPosition==0& type==1){
                outRect.top=50;
                outRect.bottom=30+15;
            }
            if (itemPosition>0){
                if (type==1){
                    outRect.top=130;
                    outRect.bottom=30+15;
                }else {
                    outRect.bottom=30+10;
                }
            }
            if (itemPosition==adapter.getItemCount()-1){
                outRect.bottom=120;
            }
        }

    }
}
