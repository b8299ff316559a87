package com.lorridor.network.bean;

import com.lorridor.bean.StyleListItem;
import com.lorridor.bean.TagBar;
import com.lorridor.bean.UpdateInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the style list requests: a page of styles with tabs and update date.
 */
public class StyleListResp implements Serializable {
    private List<StyleListItem> styles;
    private List<TagBar> tagBars;
    private UpdateInfo updateInfo;
    private String wp;
    private boolean end;

    public List<StyleListItem> getStyles() {
        return styles;
    }

    public List<TagBar> getTagBars() {
        return tagBars;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return end;
    }
}
