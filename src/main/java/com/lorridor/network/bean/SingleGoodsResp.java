/*
 * Holds one page of goods cards, also nested in CategoryIndexResp; wp is the cursor for the next
 * page and end marks the last page.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.SingleGood;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 592 (2/shop/choice): a page of goods cards.
 */
public class SingleGoodsResp implements Serializable {
    private List<SingleGood> singleGoods;
    private String wp;
    private boolean end;

    public List<SingleGood> getSingleGoods() {
        return singleGoods;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return end;
    }
}
