/*
 * Carries one entry of a feed stream, adding its own fields to those of BaseItem. The history pair
 * is the only state with setters, so a caller can stamp an entry with when it was seen. Every
 * other field is read-only here and keeps its filled value, or null, 0 or false if it was never
 * filled. Several facts are kept twice in different forms, and nothing in the class keeps the two
 * forms in step.
 */
package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a feed stream (article, video, goods or style card) with its counters and share data.
 */
public class FeedItem extends BaseItem {
    private String avatar;
    /**
     * The comment count is a stored number and is never recounted from any list.
     */
    private int cmtCount;
    private String cmtLink;
    private String commentObjId;
    private int commentType;
    private String content;
    /**
     * Kept apart from historyTime. Setting one does not update the other, so a caller that stamps
     * an entry must set both for the text and the number to agree.
     */
    private String historyStrTime;
    /**
     * A long, so it is not truncated the way an int would be for large values.
     */
    private long historyTime;
    private String id;
    private Image image;
    /**
     * A stored count, not derived from the single image field, which holds one Image only.
     */
    private int imageCount;
    /**
     * Stored apart from hasItem. The class does not tie the flag to this count being above zero.
     */
    private int itemCount;
    private int likeCount;
    private String link;
    private List<StyleLabelInfo> marks;
    private int mediaRole;
    private String name;
    private int readCount;
    private String shareDesc;
    private String shareImage;
    private String shareLink;
    private String shareTitle;
    private Image tips;
    private String title;
    private int type;
    private VideoInfo video;
    /**
     * Kept as text next to the video field, so it is shown as given and not worked out from video.
     */
    private String videoDur;
    /**
     * Read through isHasItem and isHasVideo, names formed from the field names as they stand.
     */
    private boolean hasItem;
    /**
     * Set on its own and not computed from video being non-null.
     */
    private boolean hasVideo;
    private boolean liked;
    private boolean top;

    public String getAvatar() {
        return avatar;
    }

    public int getCmtCount() {
        return cmtCount;
    }

    public String getCmtLink() {
        return cmtLink;
    }

    public String getCommentObjId() {
        return commentObjId;
    }

    public int getCommentType() {
        return commentType;
    }

    public String getContent() {
        return content;
    }

    public String getHistoryStrTime() {
        return historyStrTime;
    }

    public void setHistoryStrTime(String historyStrTime) {
        this.historyStrTime = historyStrTime;
    }

    public long getHistoryTime() {
        return historyTime;
    }

    public void setHistoryTime(long historyTime) {
        this.historyTime = historyTime;
    }

    public String getId() {
        return id;
    }

    public Image getImage() {
        return image;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getLink() {
        return link;
    }

    public List<StyleLabelInfo> getMarks() {
        return marks;
    }

    public int getMediaRole() {
        return mediaRole;
    }

    public String getName() {
        return name;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public Image getTips() {
        return tips;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public String getVideoDur() {
        return videoDur;
    }

    public boolean isHasItem() {
        return hasItem;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isTop() {
        return top;
    }
}
