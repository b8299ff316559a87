package com.lorridor.network.bean;

import com.lorridor.bean.CategoryItem;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 530 (2/init/index): the app's start-up configuration.
 */
public class InitResp implements Serializable {
    private ConfigInfo configInfo;

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    /**
     * The configuration part of the answer: the goods categories (the favourites' tabs).
     */
    public static class ConfigInfo implements Serializable {
        private List<CategoryItem> categories;

        public List<CategoryItem> getCategories() {
            return categories;
        }
    }
}
