/*
 * Holds theme modules and a page of replies, for both the theme index and theme replies answers.
 * The replies page sits in the nested ReplyInfo, whose cursor is named wallparams rather than wp.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.ReplyItem;
import com.lorridor.bean.TopicModuleItem;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 583/584 (2/theme/index, 2/theme/replies): theme modules and replies.
 */
public class ThemeDetailResp implements Serializable {
    private List<TopicModuleItem> moduleItems;
    private ReplyInfo replyInfo;

    public List<TopicModuleItem> getModuleItems() {
        return moduleItems;
    }

    public ReplyInfo getReplyInfo() {
        return replyInfo;
    }

    /**
     * A page of theme replies with the paging cursor.
     */
    public static class ReplyInfo implements Serializable {
        private List<ReplyItem> replies;
        /**
         * The paging cursor for replies, read by getWallparams; end marks the last page.
         */
        private String wallparams;
        private boolean end;

        public List<ReplyItem> getReplies() {
            return replies;
        }

        public String getWallparams() {
            return wallparams;
        }

        public boolean isEnd() {
            return end;
        }
    }
}
