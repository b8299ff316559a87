package com.lorridor.database.dao;

import android.content.ContentValues;

import java.util.List;

/**
 * Style favourites of a signed-out user, kept on the device with the time they were added.
 */
public class StyleFavDao extends IdTimeDao {
    public static final String TABLE_NAME = "style_fav_table";
    public static final String SQL_CREATE_TABLE = createTable(TABLE_NAME, "");

    private static StyleFavDao instance = null;

    private StyleFavDao() {
        super(TABLE_NAME, SQL_CREATE_TABLE);
    }

    public static synchronized StyleFavDao getInstance() {
        if (instance == null) {
            instance = new StyleFavDao();
        }
        return instance;
    }

    /**
     * Adds the id to the favourites (time now).
     */
    public void insertFavItem(String itemId) {
        insert(itemId, new ContentValues());
    }

    /**
     * Whether the id is a favourite.
     */
    public boolean getFavorByItemId(String itemId) {
        return exists(itemId);
    }

    /**
     * Removes the id from the favourites.
     */
    public void deleteFavItemId(String itemId) {
        delete(itemId);
    }

    /**
     * Up to count stored ids, newest first, skipping the first offset.
     */
    public List<String> getFavItemIds(int count, int offset) {
        return ids(null, null, count, offset);
    }
}
