/*
 * Holds one page of topics with the tab bars shown above them; wp is the cursor for the next page
 * and end marks the last page.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.TagBar;
import com.lorridor.bean.TopicItem;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 550 (1/topic/list): a page of topics with tabs.
 */
public class TopicListResp implements Serializable {
    private List<TagBar> tagBars;
    private List<TopicItem> topicItems;
    private String wp;
    /**
     * Primitive, so false unless set.
     */
    private boolean end;

    public List<TagBar> getTagBars() {
        return tagBars;
    }

    public List<TopicItem> getTopicItems() {
        return topicItems;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return end;
    }
}
