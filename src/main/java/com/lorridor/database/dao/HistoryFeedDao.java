package com.lorridor.database.dao;

import android.content.ContentValues;

import java.util.Map;

/**
 * Feeds the user has read on this device, each with the time it was last opened (milliseconds), so read titles can be drawn grey and the history can be listed by day.
 */
public class HistoryFeedDao extends IdTimeDao {
    public static final String TABLE_NAME = "history_feed_table";
    public static final String SQL_CREATE_TABLE = createTable(TABLE_NAME, "");

    private static HistoryFeedDao instance = null;

    private HistoryFeedDao() {
        super(TABLE_NAME, SQL_CREATE_TABLE);
    }

    public static synchronized HistoryFeedDao getInstance() {
        if (instance == null) {
            instance = new HistoryFeedDao();
        }
        return instance;
    }

    /**
     * Records the feed as read now (a second read moves it to now).
     */
    public void insertItem(String itemId) {
        insert(itemId, new ContentValues());
    }

    /**
     * Whether the feed has been read.
     */
    public boolean getItemById(String itemId) {
        return exists(itemId);
    }

    /**
     * Removes the feed from the read history.
     */
    public void deleteItemId(String itemId) {
        delete(itemId);
    }

    /**
     * Up to count feeds of the history, newest first, skipping the first offset: id to the time
     * (milliseconds) it was last read.
     */
    public Map<String, Long> getItems(int count, int offset) {
        return items(count, offset);
    }
}
