/*
 * Pages through a set of theme grids: each page inflates a GridView and gives it a
 * LittleGridAdapter over the ThemeInfo list stored for that page. The page view itself is returned
 * as the page object, added on instantiation and removed on destroy. Tapping a grid cell records
 * the theme click and opens its link.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.ThemeInfo;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.UIHelper;

import java.util.List;

@Deprecated
public class LittleBannerAdapter extends PagerAdapter {

    /**
     * Maps page index to its theme list. getCount is the map's size but pages are looked up by
     * key, so with keys 0 and 2 the count is 2 and page 1 finds no list and shows an empty grid.
     */
    private SparseArray<List<ThemeInfo>> banners = new SparseArray<>();
    private Context context;

    public LittleBannerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores or replaces the list for one page without notifying the pager.
     */
    public void setDataByPosition(int position, List<ThemeInfo> infos) {
        banners.put(position, infos);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself, so an identity comparison matches
        // it.
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.gridview, container, false);
        final GridView gridView = (GridView) view.findViewById(R.id.gv);
        // A fresh grid adapter is made for each instantiated page, so a destroyed page is rebuilt
        // from banners when it is revisited.
        LittleGridAdapter adapter = new LittleGridAdapter();
        adapter.setThemeInfos(banners.get(position));
        gridView.setAdapter(adapter);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    class LittleGridAdapter extends BaseAdapter {
        List<ThemeInfo> themeInfos;
        @Override
        public int getCount() {
            return themeInfos == null ? 0 : themeInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return themeInfos == null ? null : themeInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ThemeGridItemVH vh;
            // Inflates only when no recycled cell is offered and caches its views in the tag;
            // later calls reuse them through getTag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_little_banner_grid, null);
                vh = new ThemeGridItemVH();
                vh.sdvThemeIcon = (SimpleDraweeView) convertView.findViewById(R.id.iv_theme_icon);
                vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_theme_item_title);
                vh.rlItemView = (RelativeLayout) convertView.findViewById(R.id.rl_theme_grid_item);
                convertView.setTag(vh);
            } else {
                vh = (ThemeGridItemVH) convertView.getTag();
            }

            // Dereferences the list directly; getCount returns 0 for a null list, so the grid
            // requests no cells then.
            final ThemeInfo info = themeInfos.get(position);
            vh.tvTitle.setText(info.getTitle());

            vh.sdvThemeIcon.setAspectRatio(1.2384615f);
            vh.sdvThemeIcon.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            FrescoUtils.loadSimpleDraweeViewByTag(vh.sdvThemeIcon, info.getImageSrc());
            vh.rlItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.addChosenThemeClick(context, info.getLink());
                    // The cast requires the adapter's context to be a BaseActivity for a tap to
                    // navigate.
                    UIHelper.jumpByUri((BaseActivity)context, info.getLink());
                }
            });
            return convertView;
        }

        public void setThemeInfos(List<ThemeInfo> themeInfos) {
            this.themeInfos = themeInfos;
        }
    }

    class ThemeGridItemVH {
        SimpleDraweeView sdvThemeIcon;
        TextView tvTitle;
        RelativeLayout rlItemView;
    }
}
