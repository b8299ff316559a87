/*
 * Full-screen image pager: init copies the url list from the intent, the adapter builds one
 * SimpleDraweeView page per url, and an onPageSelected listener keeps the position label in step.
 * The start position is clamped to the list before it is shown, and a tap on any picture finishes
 * the activity.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The image gallery (xsj://gallery): the pictures UIHelper puts in EXTRA_IMAGE_URLS, one per page,
 * starting at EXTRA_POSITION, with "n/total" over them; a tap on a picture closes it.
 */
public class GalleryActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView tvIndex;
    private final List<String> urls = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_gallery;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        viewPager = (ViewPager) findViewById(R.id.vp_gallery);
        tvIndex = (TextView) findViewById(R.id.tv_gallery_index);
        // A missing extra leaves the list empty: the pager has no pages and the label is blank.
        ArrayList<String> extra = getIntent().getStringArrayListExtra(UIHelper.EXTRA_IMAGE_URLS);
        if (extra != null) {
            urls.addAll(extra);
        }
        viewPager.setAdapter(new GalleryAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamps the start page to the last one: with 3 urls a position of 5 becomes 2, and with
        // no urls it becomes 0.
        int position = Math.min(getIntent().getIntExtra(UIHelper.EXTRA_POSITION, 0), Math.max(urls.size() - 1, 0));
        viewPager.setCurrentItem(position, false);
        // Called here as well because the start page may raise no page-selected callback, as when
        // it is page 0.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Positions are zero-based, so page 0 of 3 reads "1/3".
        tvIndex.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }

    private class GalleryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView image = new SimpleDraweeView(GalleryActivity.this);
            // FIT_CENTER shows the whole picture inside the page without cropping it.
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            FrescoUtils.loadSimpleDraweeViewByTag(image, urls.get(position));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Each page view fills the pager.
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages leaving the pager's kept range are removed; a new view is built if the page
            // comes back.
            container.removeView((View) object);
        }
    }
}
