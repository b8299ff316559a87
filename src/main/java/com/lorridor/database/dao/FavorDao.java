package com.lorridor.database.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

/**
 * Goods favourites of a signed-out user, kept on the device with the category id they were saved
 * under and the time they were added.
 */
public class FavorDao extends IdTimeDao {
    public static final String TABLE_NAME = "favor_table";
    public static final String C_ID = "c_id";
    public static final String SQL_CREATE_TABLE = createTable(TABLE_NAME, C_ID + " TEXT, ");
    /**
     * The category id of the "all" tab: asking for it (or for "") lists every favourite.
     */
    private static final String ALL_CID = "0";

    private static FavorDao instance = null;

    private FavorDao() {
        super(TABLE_NAME, SQL_CREATE_TABLE);
    }

    public static synchronized FavorDao getInstance() {
        if (instance == null) {
            instance = new FavorDao();
        }
        return instance;
    }

    /**
     * Adds the goods to the favourites under the category cId (time now).
     */
    public void insertFavItem(String itemId, String cId) {
        ContentValues values = new ContentValues();
        values.put(C_ID, cId == null ? "" : cId);
        insert(itemId, values);
    }

    /**
     * Whether the goods is a favourite.
     */
    public boolean getFavorByItemId(String itemId) {
        return exists(itemId);
    }

    /**
     * Removes the goods from the favourites.
     */
    public void deleteFavItemId(String itemId) {
        delete(itemId);
    }

    /**
     * Up to count ids saved under cId ("" or "0": all), newest first, skipping the first offset.
     */
    public List<String> getFavItemIds(String cId, int count, int offset) {
        if (!TextUtils.isEmpty(cId) && !ALL_CID.equals(cId)) {
            return ids(C_ID + "=?", new String[]{cId}, count, offset);
        }
        return ids(null, null, count, offset);
    }
}
