/*
 * Describes one topic content module. It keeps the module's type string alongside every kind of
 * payload: text, cover and image infos, single and listed goods, styles, a more block and spacing.
 * The class only holds these values, with no setters, and leaves choosing among them to the
 * caller.
 */
package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One content module of a topic or theme detail (text, images, goods, styles, spacing).
 */
public class TopicModuleItem implements Serializable {
    private StyleImageInfo coverImage;
    /**
     * The single goods item is held apart from the goodsItems list, and the two getters are
     * independent of each other.
     */
    private TopicGoodsItem goodsItem;
    private List<TopicGoodsItem> goodsItems;
    private List<StyleImageInfo> imageInfos;
    private TopicItemMore itemMore;
    /**
     * Spacing is an int and reads 0 when not given.
     */
    private int spacing;
    private List<TopicStyleItem> topicStyleItems;
    private TopicText topicText;
    /**
     * The type is returned as raw text; this class defines no constants for its values and does no
     * checks on them.
     */
    private String type;

    public StyleImageInfo getCoverImage() {
        return coverImage;
    }

    public TopicGoodsItem getGoodsItem() {
        return goodsItem;
    }

    public List<TopicGoodsItem> getGoodsItems() {
        return goodsItems;
    }

    public List<StyleImageInfo> getImageInfos() {
        return imageInfos;
    }

    public TopicItemMore getItemMore() {
        return itemMore;
    }

    public int getSpacing() {
        return spacing;
    }

    public List<TopicStyleItem> getTopicStyleItems() {
        return topicStyleItems;
    }

    public TopicText getTopicText() {
        return topicText;
    }

    public String getType() {
        return type;
    }

    /**
     * A text module of a topic with its style and optional link.
     */
    public static class TopicText implements Serializable {
        /**
         * TopicText is nested and static, and it implements Serializable itself; Java
         * serialization needs that so a non-null topicText can be written as a field of the outer
         * object.
         */
        private String color;
        private String link;
        /**
         * Size is an int with no unit fixed in this class; size and bold read 0 and false when
         * absent.
         */
        private int size;
        private String text;
        private boolean bold;

        public String getColor() {
            return color;
        }

        public String getLink() {
            return link;
        }

        public int getSize() {
            return size;
        }

        public String getText() {
            return text;
        }

        public boolean isBold() {
            return bold;
        }
    }
}
