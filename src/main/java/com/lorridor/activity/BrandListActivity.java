/*
 * Shows brands in three swipeable tabs, each a list fragment, with three text labels above the
 * pager acting as tab buttons. After the brand list request succeeds, dealResp stores each brand
 * in a SparseArray keyed by tab position, puts the first three titles on the labels, highlights
 * tab 0 and asks the pager to rebuild its pages. The inner adapter reads that shared array
 * whenever a page is created or reattached, so pages built before the data arrived receive their
 * items once it does. Label taps and page swipes both update currentId and the highlight, which
 * keeps label and page in step.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.Brands;
import com.lorridor.fragment.BrandListFragment;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BrandListResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;

import java.util.List;

public class BrandListActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private BrandPagerAdapter brandPagerAdapter;
    private TextView tvBrand1, tvBrand2, tvBrand3;
    //保存Brands
    private SparseArray<Brands> brandsSparseArray = new SparseArray<Brands>();
    /**
     * Index of the selected tab, from 0 to 2.
     */
    private int currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTextTitle(getString(R.string.brand));
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_brand_list;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        // 三个品牌标签页
        brandPagerAdapter = new BrandPagerAdapter(getSupportFragmentManager(), 3);
        viewPager.setAdapter(brandPagerAdapter);
        // Registering this activity as the page listener keeps the label colours in step when the
        // user swipes between pages.
        viewPager.addOnPageChangeListener(this);

        tvBrand1 = (TextView)findViewById(R.id.tv_brand_1);
        tvBrand2 = (TextView)findViewById(R.id.tv_brand_2);
        tvBrand3 = (TextView)findViewById(R.id.tv_brand_3);

        tvBrand1.setOnClickListener(this);
        tvBrand2.setOnClickListener(this);
        tvBrand3.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Only a successful response is processed; a failure leaves the empty pages and default
        // labels in place.
        HttpConnection.getInstance().sendReq(NetworkApi.BRAND_LIST, BrandListResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    BrandListResp resp = (BrandListResp) msgOrBean;
                    dealResp(resp);
                }
            }
        });
    }

    private void dealResp(BrandListResp resp) {
        // Brands beyond index 2 are still stored in the array but get no label, and the pager has
        // only three pages, so they are never shown.
        List<Brands> brandsList = resp.getBrands();
        for (int i = 0; i < brandsList.size(); i++) {
            final Brands brands = brandsList.get(i);
            brandPagerAdapter.setBrandsByPosition(i, brands);
            if (i == 0) {
                tvBrand1.setText(brands.getTitle());
            } else if (i == 1) {
                tvBrand2.setText(brands.getTitle());
            } else if (i == 2) {
                tvBrand3.setText(brands.getTitle());
            }
        }

        // 对选择的品牌设置颜色
        currentId = 0;
        // Selection is reset to the first tab on every response, although the pager itself is not
        // moved here.
        setSelectTitle(currentId);

        // notifyDataSetChanged is skipped once the activity is finishing, and any exception it
        // throws is only printed, so a late response does not crash a closing screen.
        if (!isFinishing()) {
            try {
                brandPagerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Colours the chosen label with the primary colour and the other two with the normal text
     * colour. Any id outside 0 to 2 leaves all colours unchanged.
     */
    private void setSelectTitle(int currentId) {
        switch (currentId) {
            case 0:
                tvBrand1.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvBrand2.setTextColor(getResources().getColor(R.color.text_color_1));
                tvBrand3.setTextColor(getResources().getColor(R.color.text_color_1));
                break;
            case 1:
                tvBrand1.setTextColor(getResources().getColor(R.color.text_color_1));
                tvBrand2.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvBrand3.setTextColor(getResources().getColor(R.color.text_color_1));
                break;
            case 2:
                tvBrand1.setTextColor(getResources().getColor(R.color.text_color_1));
                tvBrand2.setTextColor(getResources().getColor(R.color.text_color_1));
                tvBrand3.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * Fixed-count pager adapter whose pages read their brand data from the activity's
     * brandsSparseArray rather than from fields of their own.
     */
    class BrandPagerAdapter extends FragmentPagerAdapter {
        /**
         * Number of pages; set once in the constructor and never changed by new data.
         */
        private int count;

        public BrandPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        /**
         * 返回POSITION_NONE，notifyDataSetChanged 时各页重新实例化
         * @param object
         * @return
         */
        @Override
        public int getItemPosition(Object object) {
            // Because every page reports POSITION_NONE, the notifyDataSetChanged call in dealResp
            // makes the pager drop and re-add all pages. This runs instantiateItem again and
            // pushes the newly arrived brand items into each fragment.
            return POSITION_NONE;
        }

        /**
         * 新建fragment并设置对应的品牌数据
         * @param position
         * @return
         */
        @Override
        public Fragment getItem(int position) {
            BrandListFragment brandListFragment = new BrandListFragment();
            // A page built before the data arrives gets no items here; instantiateItem supplies
            // them later.
            Brands brands = brandsSparseArray.get(position);
            if (brands != null) {
                brandListFragment.setBrandListItems(brands.getBrandItems());
            }
            return brandListFragment;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 如果已有，直接从pager里取出来，再设置最新的品牌数据
            BrandListFragment brandListFragment = (BrandListFragment) super.instantiateItem(container, position);
            // getItem only runs when a fresh fragment is needed. Pushing the data here as well is
            // what reaches fragments the FragmentManager reuses.
            Brands brands = brandsSparseArray.get(position);
            if (brands != null) {
                brandListFragment.setBrandListItems(brands.getBrandItems());
            }
            return brandListFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Null brands are ignored, so a position keeps its earlier brand if the server sends a
         * null entry.
         */
        public void setBrandsByPosition(int position, Brands brands) {
            if (brands != null) {
                brandsSparseArray.put(position, brands);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // ViewPager.setCurrentItem also fires onPageSelected when the page actually changes, which
        // sets the same currentId and colours a second time. Each tap logs the tapped label's
        // current text.
        switch (v.getId()) {
            case R.id.tv_brand_1:
                currentId = 0;
                setSelectTitle(currentId);
                viewPager.setCurrentItem(currentId);
                StatisticsUtils.addBrandListTabClick(getApplicationContext(), tvBrand1.getText().toString());
                break;
            case R.id.tv_brand_2:
                currentId = 1;
                setSelectTitle(currentId);
                viewPager.setCurrentItem(currentId);
                StatisticsUtils.addBrandListTabClick(getApplicationContext(), tvBrand2.getText().toString());
                break;
            case R.id.tv_brand_3:
                currentId = 2;
                setSelectTitle(currentId);
                viewPager.setCurrentItem(currentId);
                StatisticsUtils.addBrandListTabClick(getApplicationContext(), tvBrand3.getText().toString());
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes take only this path, so no tab statistics are logged for them.
        currentId = position;
        setSelectTitle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
