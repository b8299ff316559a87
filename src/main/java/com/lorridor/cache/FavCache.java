package com.lorridor.cache;

import com.lorridor.XsjApp;
import com.lorridor.bean.FavInfo;
import com.lorridor.database.dao.FavorDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Goods favourites as the screens share them. A signed-out user's favourites are kept on the
 * device through FavorDao. A signed-in user's favourite changes that the server confirmed are
 * kept in memory for the running app (item id to FavInfo), so screens loaded earlier show the new
 * state and count.
 */
public class FavCache {
    private static final Map<String, FavInfo> NET_CHANGES = new HashMap<>();
    /**
     * The app the in-memory changes belong to; a new app starts with none.
     */
    private static Object owner;

    private FavCache() {
    }

    private static Map<String, FavInfo> netChanges() {
        XsjApp app = XsjApp.getInstance();
        if (owner != app) {
            owner = app;
            NET_CHANGES.clear();
        }
        return NET_CHANGES;
    }

    /**
     * Whether the goods is among the favourites kept on the device.
     */
    public static boolean isSingleItemFaved(String itemId) {
        return FavorDao.getInstance().getFavorByItemId(itemId);
    }

    /**
     * Keeps the goods as a favourite on the device, under the category cId.
     */
    public static void addFavSingleItem(String itemId, String cId) {
        FavorDao.getInstance().insertFavItem(itemId, cId);
    }

    /**
     * Removes the goods from the favourites kept on the device.
     */
    public static void delFavSingleItem(String itemId) {
        FavorDao.getInstance().deleteFavItemId(itemId);
    }

    /**
     * Records the goods' favourite state and count after a server change.
     */
    public static synchronized void addSingleItemNetFavChange(String itemId, boolean isFaved, int favCount) {
        if (itemId == null) {
            return;
        }
        FavInfo info = new FavInfo();
        info.setFaved(isFaved);
        info.setFavCount(favCount);
        netChanges().put(itemId, info);
    }

    /**
     * The last recorded server change of the goods, or null when there is none.
     */
    public static synchronized FavInfo getSingleNetChangeInfo(String itemId) {
        if (itemId == null) {
            return null;
        }
        return netChanges().get(itemId);
    }
}
