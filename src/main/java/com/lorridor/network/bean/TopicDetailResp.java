/*
 * Holds a topic detail: modules, base info, topic items and more info, plus wallType and wallWp
 * for the wall beneath. Unlike the page holders it has no end flag, only the wallWp cursor.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.TopicBaseInfo;
import com.lorridor.bean.TopicItem;
import com.lorridor.bean.TopicModuleItem;
import com.lorridor.bean.TopicMoreInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 551 (2/topic/detail): a topic detail.
 */
public class TopicDetailResp implements Serializable {
    private List<TopicModuleItem> moduleItems;
    private TopicBaseInfo topicBaseInfo;
    private List<TopicItem> topicItems;
    private TopicMoreInfo topicMoreInfo;
    /**
     * wallType and wallWp are strings with no parsing here and are handed back as received.
     */
    private String wallType;
    private String wallWp;

    public List<TopicModuleItem> getModuleItems() {
        return moduleItems;
    }

    public TopicBaseInfo getTopicBaseInfo() {
        return topicBaseInfo;
    }

    public List<TopicItem> getTopicItems() {
        return topicItems;
    }

    public TopicMoreInfo getTopicMoreInfo() {
        return topicMoreInfo;
    }

    public String getWallType() {
        return wallType;
    }

    public String getWallWp() {
        return wallWp;
    }
}
