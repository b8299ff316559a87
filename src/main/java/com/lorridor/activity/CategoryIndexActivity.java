/*
 * Shows a two-pane category browser: a list of menu titles on the left and a three-column grid of
 * that menu's items on the right. init binds the views and empty adapters. initData then requests
 * the category menu, and dealResp fills the shared title list and the index-keyed item map.
 * updateCategoryData points both adapters at one position. A title tap records the title text, so
 * a later reload reselects the same menu by name. If the request fails, a reload view is shown,
 * and tapping it repeats the request.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.adapter.CategoryIndexAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.CategoryItem;
import com.lorridor.bean.CategoryMenu;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.CategoryMenuResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryIndexActivity extends BaseActivity {
    private CategoryIndexAdapter adapter;

    private RecyclerView recyclerView;

    private ListView lvCategoryTitles;

    private CategoryTitleAdapter titleAdapter;

    private View reloadView;

    private View llCategoryContent;

    /**
     * 分类信息
     */
    private SparseArray<List<CategoryItem>> categoryMenuItems = new SparseArray<>();

    /**
     * Titles in response order. A title's index here is both its row position in the title list
     * and the key of its item list in categoryMenuItems.
     */
    private List<String> categoryMenuTitles = new ArrayList<>();

    /**
     * Title of the last tapped row, compared by text in dealResp so a reload reselects the same
     * menu even if positions shift. It stays null until the first tap, which leaves the first menu
     * selected.
     */
    private String currentTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.category_title);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_category_index;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    public void initData() {
        // The progress indicator is hidden in the callback on both branches. The callback uses
        // reloadView and llCategoryContent, so init must have assigned them before this runs.
        showProgress();
        HttpConnection.getInstance().sendReq(NetworkApi.CATEGORY_MENU_REQ_TYPE,
                CategoryMenuResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        // Success swaps the error view for the content pane. Failure shows the
                        // message as a toast and shows only the reload view.
                        if (result) {
                            CategoryMenuResp resp = (CategoryMenuResp) msgOrBean;
                            dealResp(resp);
                            reloadView.setVisibility(View.GONE);
                            llCategoryContent.setVisibility(View.VISIBLE);
                        } else {
                            showToast(msgOrBean.toString());
                            reloadView.setVisibility(View.VISIBLE);
                            llCategoryContent.setVisibility(View.GONE);
                        }
                        hideProgress();
                    }
                });
    }

    private void dealResp(CategoryMenuResp resp) {
        // A missing or empty list leaves the previous titles, items and adapters untouched, though
        // the caller still shows the content pane.
        if (resp.getCategoryMenuList() != null && resp.getCategoryMenuList().size() > 0) {
            List<CategoryMenu> categoryMenuList = resp.getCategoryMenuList();

            categoryMenuTitles.clear();
            categoryMenuItems.clear();
            // Defaults to the first menu when currentTitle is null or matches no title.
            int currentId = 0;

            for (int i = 0; i < categoryMenuList.size(); i++) {
                CategoryMenu menu = categoryMenuList.get(i);
                categoryMenuTitles.add(menu.getTitle());
                categoryMenuItems.put(i, menu.getCategoryItems());
                // Example: titles [A, B, C] with currentTitle "B" gives currentId 1. If two titles
                // match, the later index wins because the loop keeps overwriting.
                if (!TextUtils.isEmpty(menu.getTitle()) && menu.getTitle().equals(currentTitle)) {
                    currentId = i;
                }
            }

            // A fresh adapter over the same shared list also resets its highlight until
            // updateCategoryData sets it.
            titleAdapter = new CategoryTitleAdapter(categoryMenuTitles);
            lvCategoryTitles.setAdapter(titleAdapter);
            updateCategoryData(currentId);
        }
    }

    private void updateCategoryData(int position) {
        // The item list comes from the map filled in dealResp under the same index as the title.
        adapter.setCategoryInfos(categoryMenuItems.get(position));
        adapter.notifyDataSetChanged();
        titleAdapter.setLastSelectedItem(position);
        titleAdapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        llCategoryContent = findViewById(R.id.ll_category_content);

        reloadView = findViewById(R.id.rl_load_error);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();// 重新加载分类信息
            }
        });

        lvCategoryTitles = (ListView) findViewById(R.id.lv_category_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Binds the still-empty shared list so the ListView has an adapter before data arrives.
        // dealResp later replaces it.
        titleAdapter = new CategoryTitleAdapter(categoryMenuTitles);
        lvCategoryTitles.setAdapter(titleAdapter);
        lvCategoryTitles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 分类导航-分类点击
                StatisticsUtils.addCategoryMenuTitleClickEvent(CategoryIndexActivity.this, categoryMenuTitles.get(position));
                // Stored before updating so a later reload keeps this selection.
                currentTitle = categoryMenuTitles.get(position);
                updateCategoryData(position);
            }
        });

        // Three item columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(CategoryIndexActivity.this, 3);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new CategoryIndexAdapter(CategoryIndexActivity.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 分类标题的adapter
     */
    class CategoryTitleAdapter extends BaseAdapter {
        /**
         * Holds a reference to the activity's categoryMenuTitles, so changes made in dealResp
         * appear after notifyDataSetChanged.
         */
        private List<String> categoryTitleInfos;

        /**
         * Defaults to 0, so the first row is highlighted until set otherwise.
         */
        private int lastSelectedItem;

        public CategoryTitleAdapter(List<String> categoryTitleInfos) {
            this.categoryTitleInfos = categoryTitleInfos;
        }

        @Override
        public int getCount() {
            return categoryTitleInfos == null ? 0 : categoryTitleInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryMenuItems == null ? null : categoryTitleInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TitleViewHolder viewHolder = null;
            // Inflates and caches the TextView once per new row. Recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(CategoryIndexActivity.this).inflate(R.layout.category_title_item, null);
                viewHolder = new TitleViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_category_item_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TitleViewHolder) convertView.getTag();
            }
            // 选中项高亮
            if (lastSelectedItem == position) {
                // Every row is restyled on each bind, so a recycled row never keeps a stale
                // highlight.
                viewHolder.textView.setBackgroundResource(R.drawable.category_item_bg);
                viewHolder.textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                viewHolder.textView.setBackgroundResource(R.color.bkg_b);
                viewHolder.textView.setTextColor(getResources().getColor(R.color.text_color_1));
            }


            // Null or empty titles show as blank text. Other titles are trimmed before display.
            if (!TextUtils.isEmpty(categoryTitleInfos.get(position))) {
                viewHolder.textView.setText(categoryTitleInfos.get(position).trim());
            } else {
                viewHolder.textView.setText("");
            }

            return convertView;
        }

        class TitleViewHolder {
            TextView textView;
        }

        public void setLastSelectedItem(int lastSelectedItem) {
            this.lastSelectedItem = lastSelectedItem;
        }
    }
}
