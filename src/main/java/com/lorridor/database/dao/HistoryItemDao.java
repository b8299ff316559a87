package com.lorridor.database.dao;

import android.content.ContentValues;

import java.util.Map;

/**
 * Goods the user has looked at on this device (the footprint history), each with the time it was last opened (milliseconds).
 */
public class HistoryItemDao extends IdTimeDao {
    public static final String TABLE_NAME = "history_item_table";
    public static final String SQL_CREATE_TABLE = createTable(TABLE_NAME, "");

    private static HistoryItemDao instance = null;

    private HistoryItemDao() {
        super(TABLE_NAME, SQL_CREATE_TABLE);
    }

    public static synchronized HistoryItemDao getInstance() {
        if (instance == null) {
            instance = new HistoryItemDao();
        }
        return instance;
    }

    /**
     * Records the goods as seen now (a second visit moves it to now).
     */
    public void insertItem(String itemId) {
        insert(itemId, new ContentValues());
    }

    /**
     * Removes the goods from the history.
     */
    public void deleteItemId(String itemId) {
        delete(itemId);
    }

    /**
     * Up to count goods of the history, newest first, skipping the first offset: id to the time
     * (milliseconds) it was last opened.
     */
    public Map<String, Long> getItems(int count, int offset) {
        return items(count, offset);
    }
}
