/*
 * Shows a list of ThemeInfo entries in a grid, each cell with a title and a center-cropped image.
 * A click records a statistic and then navigates by the entry's link. setThemeInfos only stores
 * the list, and onViewCreated redraws the grid, so entries set before the view exists appear once
 * it is created.
 */
package com.lorridor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.ThemeInfo;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.widget.MyGridView;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.UIHelper;

import java.util.List;

public class ThemeGridFragment extends BaseFragment {

    private MyGridView myGridView;
    private int position;

    public interface UpdateUIListener {
        public void updateUI(int position);
    }

    /**
     * Created along with the fragment, so setThemeInfos works before onCreateView.
     */
    private ThemeGridAdapter adapter = new ThemeGridAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_grid_view, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Redraws so that entries stored before the view existed are shown.
        adapter.notifyDataSetChanged();
    }

    private void initViews(View rootView) {
        myGridView = (MyGridView) rootView.findViewById(R.id.gv_category);
        myGridView.setAdapter(adapter);
    }

    public void setThemeInfos(List<ThemeInfo> themeInfos) {
        adapter.setThemeInfos(themeInfos);
    }

    class ThemeGridItemVH {
        SimpleDraweeView sdvThemeIcon;
        TextView tvTitle;
        RelativeLayout rlItemView;
    }

    class ThemeGridAdapter extends BaseAdapter {

        List<ThemeInfo> themeInfos;

        @Override
        public int getCount() {
            // A null list yields zero cells, so getView is never asked for a position then.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled through a holder kept in the view's tag, which avoids repeated
            // findViewById calls.
            ThemeGridItemVH vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.theme_grid_item, null);
                vh = new ThemeGridItemVH();
                vh.sdvThemeIcon = ((SimpleDraweeView) convertView.findViewById(R.id.iv_theme_icon));
                vh.tvTitle = ((TextView) convertView.findViewById(R.id.tv_theme_item_title));
                vh.rlItemView = ((RelativeLayout) convertView.findViewById(R.id.rl_theme_grid_item));
                convertView.setTag(vh);
            } else {
                vh = (ThemeGridItemVH) convertView.getTag();
            }
            final ThemeInfo info = themeInfos.get(position);
            vh.tvTitle.setText(info.getTitle());
            // A fixed width-to-height ratio with center crop gives every cell the same shape
            // whatever the image size.
            vh.sdvThemeIcon.setAspectRatio(1.2384615F);
            vh.sdvThemeIcon.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            FrescoUtils.loadSimpleDraweeViewByTag(vh.sdvThemeIcon, info.getImageSrc());
            // The listener is replaced on each bind, so a recycled cell opens the current entry's
            // link.
            vh.rlItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.addChosenThemeClick(getContext(), info.getLink());
                    UIHelper.jumpByUri(getActivity(), info.getLink());
                }
            });
            return convertView;
        }

        /**
         * Stores the reference without notifying; the grid picks it up on the next redraw.
         */
        public void setThemeInfos(List<ThemeInfo> themeInfos) {
            this.themeInfos = themeInfos;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
