package com.lorridor.database.dao;

import android.content.ContentValues;

import java.util.List;

/**
 * Favourite ids of a signed-out user, kept on the device with the time they were added.
 */
public abstract class FavIdsDao extends IdTimeDao {

    protected FavIdsDao(String tableName, String createSql) {
        super(tableName, createSql);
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
