/*
 * Read-only holder for the brand index and brand shop body: one brand header, recommended brands
 * and topics, tab bars, and a topic list that pages. Getters hand back the stored references, not
 * copies.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.BrandInfo;
import com.lorridor.bean.BrandTopic;
import com.lorridor.bean.RecBrand;
import com.lorridor.bean.TagBar;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 577/581 (2/brand/index, 2/brand/brandshop): brand tabs, recommended brands and topics.
 */
public class BrandIndexResp implements Serializable {
    private BrandInfo brandInfo;
    private List<RecBrand> recommendBrands;
    private List<BrandTopic> recommendTopics;
    private List<TagBar> tagBars;
    /**
     * Same element type as recommendTopics; this is the list that pages with wp and end.
     */
    private List<BrandTopic> topics;
    /**
     * Cursor for the next topics page.
     */
    private String wp;
    private boolean end;

    public BrandInfo getBrandInfo() {
        return brandInfo;
    }

    public List<RecBrand> getRecommendBrands() {
        return recommendBrands;
    }

    public List<BrandTopic> getRecommendTopics() {
        return recommendTopics;
    }

    public List<TagBar> getTagBars() {
        return tagBars;
    }

    public List<BrandTopic> getTopics() {
        return topics;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return end;
    }
}
