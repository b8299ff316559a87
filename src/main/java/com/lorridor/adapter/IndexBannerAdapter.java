/*
 * Splits ThemeInfo banners into ViewPager pages, each a three-column GridLayout filled until the
 * summed weights reach itemCountPerPage. The first getCount call computes the page count and the
 * per-page lists in banners, then caches them. instantiateItem reads those lists, so getCount must
 * already have run. Each page view is inflated once per position and kept in views; destroyItem
 * only detaches it, and a later instantiateItem reattaches the same view.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.bean.ThemeInfo;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class IndexBannerAdapter extends PagerAdapter {

    private Context context;

    private List<ThemeInfo> themeInfos;

    /**
     * Gap between tiles, used directly as layout margins (pixels) and in the tile size math.
     */
    private int spaceExtra = 4;

    /**
     * Page index to the ThemeInfo entries placed on that page, filled by getCount.
     */
    private SparseArray<List<ThemeInfo>> banners = new SparseArray<>();

    public IndexBannerAdapter(Context context, List<ThemeInfo> themeInfos) {

        this.context = context;
        this.themeInfos = themeInfos;
    }

    /**
     * -1 means not yet computed. Once set, later changes to themeInfos or itemCountPerPage do not
     * change the page count or the page contents.
     */
    private int count = -1;

    @Override
    public int getCount() {

        if (themeInfos != null && themeInfos.size() != 0) {

            if (count == -1) {

                count = 0;

                int weight = 0;

                for (int i = 0; i < themeInfos.size(); i++) {

                    ThemeInfo themeInfo = themeInfos.get(i);

                    // A new page starts with the first item and whenever the current page's
                    // weight has reached itemCountPerPage. With 6 per page and weights
                    // 2,1,1,1,1,2, the weights before each item are 0,2,3,4,5,6, which gives 2 pages.
                    if(i == 0 || weight >= itemCountPerPage){

                        // a new page
                        count += 1;
                        weight = 0;
                    }

                    weight += themeInfo.getWeight();
                }

                // Second pass with the same rule: a page keeps taking items while its weight is
                // below the limit. With weights 2,1,1,1,1,2 and limit 6, page 0 gets the first
                // five items (sum 6) and page 1 gets the last.
                weight = 0;
                int index = 0;
                for (int j = 0; j < count; j++) {

                    List<ThemeInfo> singleBanners = new ArrayList<>();

                    while (weight < itemCountPerPage && index < themeInfos.size()) {

                        ThemeInfo themeInfo = themeInfos.get(index);

                        weight += themeInfo.getWeight();

                        singleBanners.add(themeInfo);
                        index++;
                    }

                    weight = 0;

                    banners.put(j, singleBanners);
                }

                return count;

            } else {

                return count;
            }
        } else {

            return 0;

        }
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {

        return view == obj;
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE makes the pager destroy and re-instantiate every page on
        // notifyDataSetChanged. Those pages come back from the views cache, not from new layouts.
        return POSITION_NONE;

    }

    private SparseArray<View> views = new SparseArray<>();

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        if (views.get(position) == null) {

            // Inflated without a parent because the pager's container adds it further down.
            View view = LayoutInflater.from(context).inflate(R.layout
                    .single_grid_layout, null, false);
            GridLayout gridLayout = (GridLayout) view.findViewById(R.id.grid_layout);

            List<ThemeInfo> singleBanners = banners.get(position);

            // Running index of the next free grid cell (0 to 5 on a full page); it shadows the
            // count field.
            int count = 0;

            for (int j = 0; j < singleBanners.size(); j++) {

                final ThemeInfo themeInfo = singleBanners.get(j);

                // A weight below 1 is raised to 1 on the bean itself, so each tile occupies at
                // least one cell.
                if (themeInfo.getWeight() < 1) {
                    themeInfo.setWeight(1);
                }

                View bannerLayout = LayoutInflater.from(context).inflate(R.layout
                        .single_image, gridLayout, false);

                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) bannerLayout
                        .findViewById(R.id.image);

                // A weight-2 tile spans two columns plus the gap but is one column high. For a
                // 1080px screen: a = 1072*2/3 + 4 ≈ 718.7 and b ≈ 357.3, so the aspect is about
                // 2.01.
                if (themeInfo.getWeight() == 2) {
                    float a = (ScreenUtils.instance(context).getScreenWidth() - spaceExtra * 2)
                            * 2.0f / 3 + spaceExtra;
                    float b = (ScreenUtils.instance(context).getScreenWidth() - spaceExtra * 2)
                            * 1.0f / 3;

                    float aspect = a / b;
                    simpleDraweeView.setAspectRatio(aspect);
                } else {

                    simpleDraweeView.setAspectRatio(1.0f);
                }

                if (!TextUtils.isEmpty(themeInfo.getImageSrc())) {

                    FrescoUtils.loadSimpleDraweeViewByTag(simpleDraweeView, themeInfo
                            .getImageSrc(), true, false);
                }

                simpleDraweeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UIHelper.startActivity(context, themeInfo.getLink());
                    }
                });


                // Cell index maps to row = index / 3 and column = index % 3. For weights 2,1,1,1,1
                // the starting cells are 0,2,3,4,5, giving (0,0) spanning two columns, then (0,2),
                // (1,0), (1,1) and (1,2).
                int row = count / 3;
                int column = count % 3;

                count += themeInfo.getWeight();


                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();

                lp.columnSpec = GridLayout.spec(column, themeInfo.getWeight());
                lp.rowSpec = GridLayout.spec(row);

                // Only first-row tiles get a bottom margin, which makes the gap between the two
                // rows.
                if (row == 0) {
                    lp.bottomMargin = spaceExtra;
                }

                // Single tiles in the outer columns get a margin toward the middle column. A wide
                // tile gets one only when it starts at column 2.
                if (themeInfo.getWeight() == 1) {

                    if (column == 0) {

                        lp.rightMargin = spaceExtra;
                    } else if (column == 2) {

                        lp.leftMargin = spaceExtra;
                    }

                } else {

                    if (column == 2) {

                        lp.leftMargin = spaceExtra;
                    }
                }

                lp.width = GridLayout.LayoutParams.WRAP_CONTENT;
                // Row height is one column width plus the gap. On a 1080px screen: (1080 - 8) / 3
                // + 4 = 357 + 4 = 361 using integer division.
                lp.height = (ScreenUtils.instance(context).getScreenWidth() - spaceExtra * 2)
                        / 3 + spaceExtra;

                // If adding a tile throws, the error is logged and that tile is left out; the rest
                // of the page is still built.
                try {

                    gridLayout.addView(bannerLayout, lp);
                } catch (Exception e){

                    Logger.p(e);
                }

            }

            views.put(position, view);
        }

        container.addView(views.get(position));

        return views.get(position);
    }

    /**
     * Returns -1 until getCount has computed the page count.
     */
    public int getPagerItemsCount() {

        return this.count;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The view stays in the views cache for reuse.
        if (views.get(position) != null) {

            container.removeView(views.get(position));
        }
    }


    /**
     * Default weight limit per page. It only affects paging if set before the first getCount call.
     */
    private int itemCountPerPage = 6;
    public void setItemCountPerPage(int count) {

        itemCountPerPage = count;
    }
}
