/*
 * Holds one page of examination records, read through getExamines; wp is the cursor for the next
 * page and end marks the last page.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.VerRecord;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 593 (2/shop/examine): a page of examination records.
 */
public class VerRecordResp implements Serializable {
    private List<VerRecord> examines;
    private String wp;
    private boolean end;

    public List<VerRecord> getExamines() {
        return examines;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return end;
    }
}
