package com.lorridor.network.bean;

import com.lorridor.bean.TagBar;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 594 (2/category/tagBar): the tabs of the chosen page.
 */
public class ChosenResp implements Serializable {
    private List<TagBar> tagBars;

    public List<TagBar> getTagBars() {
        return tagBars;
    }
}
