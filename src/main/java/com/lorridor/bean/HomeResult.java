package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 557 (2/style/wall): the home theme page's banners, categories and topic list.
 */
public class HomeResult implements Serializable {
    private List<BannerInfo> banners;
    private List<CategoryItem> categoryItems;
    private HomeListBean homeListBean;

    public List<BannerInfo> getBanners() {
        return banners;
    }

    public List<CategoryItem> getCategoryItems() {
        return categoryItems;
    }

    public HomeListBean getHomeListBean() {
        return homeListBean;
    }

    /**
     * A page of home topics with the paging cursor.
     */
    public static class HomeListBean implements Serializable {
        private List<Topic> items;
        private String wp;
        private boolean end;

        public List<Topic> getItems() {
            return items;
        }

        public String getWp() {
            return wp;
        }

        public boolean isEnd() {
            return end;
        }
    }
}
