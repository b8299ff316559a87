/*
 * Stacks a ViewPager of images under a centred text mark inside a FrameLayout. setImages replaces
 * the list the adapter reads and notifies it. Because getItemPosition reports every page as gone,
 * the pager rebuilds all its pages on each notify instead of keeping views for the old urls. The
 * mark starts hidden; setSaleOver and setSaleDown each set its text and show it, and this class
 * has no call that hides it again.
 */
package com.lorridor.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a group-buy deal, swiped one by one, with a mark over them once the deal is
 * sold out or off sale.
 */
public class TuanDetailBanner extends FrameLayout {
    /**
     * Owned here and filled by copying, so later changes to the caller's list do not reach the
     * pager until setImages is called again.
     */
    private final List<String> images = new ArrayList<>();
    private final ViewPager pager;
    private final TextView mark;

    public TuanDetailBanner(Context context) {
        this(context, null);
    }

    public TuanDetailBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // A view id is what lets the pager's state, such as the current page, be saved and
        // restored.
        pager.setId(R.id.tuan_detail_banner_pager);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mark = new TextView(context);
        mark.setId(R.id.tuan_detail_banner_mark);
        mark.setBackgroundResource(R.drawable.bg_tuan_sale_mark);
        mark.setTextColor(getResources().getColor(R.color.white));
        mark.setGravity(Gravity.CENTER);
        mark.setVisibility(GONE);
        // Added after the pager, so the mark is drawn on top of the images.
        addView(mark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        pager.setAdapter(new ImageAdapter());
    }

    public void setImages(List<String> urls) {
        images.clear();
        // urls must not be null, since addAll throws a NullPointerException for a null collection.
        images.addAll(urls);
        pager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Marks the deal as sold out.
     */
    public void setSaleOver() {
        mark.setText(R.string.tuan_sale_over);
        mark.setVisibility(VISIBLE);
    }

    /**
     * Marks the deal as off sale (ended).
     */
    public void setSaleDown() {
        mark.setText(R.string.tuan_sale_down);
        mark.setVisibility(VISIBLE);
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView image = new SimpleDraweeView(getContext());
            // Each page gets a fresh image view loaded from the url at its position in the shared
            // list.
            FrescoUtils.loadSimpleDraweeView(images.get(position), image);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate the pages; with
            // 3 images replaced by 2, all old pages are dropped and pages 0 and 1 are rebuilt from
            // the new urls.
            return POSITION_NONE;
        }
    }
}
