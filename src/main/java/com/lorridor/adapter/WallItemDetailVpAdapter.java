/*
 * Serves a two-page pager: position 0 returns the image fragment and any other position the
 * waterfall fragment. Each fragment is created lazily once and then cached, so getItem and the
 * public getters hand back the same instance. This lets callers reach a page's fragment directly.
 */
package com.lorridor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorridor.fragment.GoodsDetailImageFragment;
import com.lorridor.fragment.WaterFallFragment;

public class WallItemDetailVpAdapter extends FragmentPagerAdapter {

    private GoodsDetailImageFragment goodsDetailImageFragment;

    private WaterFallFragment waterFallFragment;

    public WallItemDetailVpAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // getCount is 2, so only position 1 reaches the else branch.
        if (position == 0) {
            return getGoodsDetailImageFragment();
        } else {
            return getWaterFallFragment();
        }
    }

    public GoodsDetailImageFragment getGoodsDetailImageFragment() {
        if (goodsDetailImageFragment == null) {
            goodsDetailImageFragment = new GoodsDetailImageFragment();
        }

        return goodsDetailImageFragment;
    }

    public WaterFallFragment getWaterFallFragment() {
        if (waterFallFragment == null) {
            waterFallFragment = new WaterFallFragment();
        }
        return waterFallFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
