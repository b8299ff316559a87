/*
 * Pages a ViewPager of banner grids, where each page is a GridView showing the theme entries
 * stored for that page index. Pages are filled with setDataByPosition, and each instantiated page
 * gets its own ChosenBannerItemAdapter holding that page's list. Tapping an entry opens its link
 * through UIHelper.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.bean.ThemeInfo;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选 banner
 */
public class ChosenBannerAdapter extends PagerAdapter {
    private Context context;

    /**
     * Keyed by page index; the page count is the number of keys stored.
     */
    private SparseArray<List<ThemeInfo>> banners = new SparseArray<List<ThemeInfo>>();

    public ChosenBannerAdapter(Context context) {
        this.context = context;
    }

    public void setDataByPosition(int position, List<ThemeInfo> infos) {
        // Putting a list at an index already present replaces that page's data.
        banners.put(position, infos);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflated view itself is returned as the page key, which is why isViewFromObject
        // compares by identity and destroyItem casts it back to a View.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chosen_banner_view, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.gv);
        // A new item adapter per page keeps each page's grid bound to its own list.
        ChosenBannerItemAdapter adapter = new ChosenBannerItemAdapter();
        adapter.setInfos(banners.get(position));
        gridView.setAdapter(adapter);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every page makes the ViewPager rebuild all pages on
        // notifyDataSetChanged, so replaced lists show up.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    class ChosenBannerItemVH {
        private RelativeLayout rl;
        private SimpleDraweeView image;
        private TextView tv;
    }

    class ChosenBannerItemAdapter extends BaseAdapter {
        /**
         * Starts empty and is replaced by reference through setInfos.
         */
        private List<ThemeInfo> infos = new ArrayList<ThemeInfo>();

        public ChosenBannerItemAdapter() {
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChosenBannerItemVH vh;
            if (convertView == null) {
                vh = new ChosenBannerItemVH();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chosen_banner_grid, parent, false);
                vh.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
                vh.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
                vh.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(vh);
            } else {
                vh = (ChosenBannerItemVH) convertView.getTag();
            }
            final ThemeInfo info = infos.get(position);

            // The fixed ratio is set on every bind, so all grid images keep the same shape whether
            // the cell is new or recycled.
            vh.image.setAspectRatio(1.96078431f);

            // The image is loaded only when the entry has a non-empty source.
            if (!TextUtils.isEmpty(info.getImageSrc())) {
                FrescoUtils.loadSimpleDraweeViewByTag(vh.image, info.getImageSrc());
            }
            vh.tv.setText(info.getTitle());
            // The listener is set again on every bind, so a recycled cell opens the link of the
            // entry it now shows.
            vh.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.startActivity(context, info.getLink());
                }
            });
            return convertView;
        }

        public void setInfos(List<ThemeInfo> infos) {
            this.infos = infos;
        }
    }
}
