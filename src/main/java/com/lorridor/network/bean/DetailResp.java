/*
 * Holds the goods detail body in four independent parts: banner, item info, recommendation and
 * shop info. Each getter returns its field as stored, and any part left unset is null, so callers
 * check each before use.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.BannerInfo;
import com.lorridor.bean.DetailItemInfo;
import com.lorridor.bean.Recommendation;
import com.lorridor.bean.ShopInfo;

import java.io.Serializable;

/**
 * Answer of 517 (1/item/detail): a goods detail page.
 */
public class DetailResp implements Serializable {
    private BannerInfo banner;
    private DetailItemInfo itemInfo;
    private Recommendation recommendation;
    private ShopInfo shopInfo;

    public BannerInfo getBanner() {
        return banner;
    }

    public DetailItemInfo getItemInfo() {
        return itemInfo;
    }

    public Recommendation getRecommendation() {
        return recommendation;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }
}
