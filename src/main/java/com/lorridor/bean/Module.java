package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A module of the home theme list: its time label with styles or topics.
 */
public class Module implements Serializable {
    private List<StyleItem> styleItems;
    private String time;
    private List<TopicItem> topicItems;

    public List<StyleItem> getStyleItems() {
        return styleItems;
    }

    public String getTime() {
        return time;
    }

    public List<TopicItem> getTopicItems() {
        return topicItems;
    }
}
