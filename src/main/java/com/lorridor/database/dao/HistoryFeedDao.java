package com.lorridor.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lorridor.database.DatabaseHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Feeds the user has read on this device, each with the time it was last opened (milliseconds), so read titles can be drawn grey and the history can be listed by day.
 */
public class HistoryFeedDao {
    public static final String TABLE_NAME = "history_feed_table";
    public static final String ID = BaseColumns._ID;
    public static final String ITEM_ID = "item_id";
    public static final String TIME = "time";

    /**
     * Uses create-if-not-exists, so it keeps the rows of a table that already exists. One row per id.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME + "(" +
            ID + " INTEGER primary key AUTOINCREMENT, " +
            ITEM_ID + " TEXT UNIQUE, " +
            TIME + " INTEGER" +
            ")";

    private static HistoryFeedDao instance = null;

    public static synchronized HistoryFeedDao getInstance() {
        if (instance == null) {
            instance = new HistoryFeedDao();
        }
        return instance;
    }

    private SQLiteDatabase open() {
        return DatabaseHelper.getInstance().open(SQL_CREATE_TABLE);
    }

    /**
     * Records the feed as read now (a second read moves it to now).
     */
    public void insertItem(String itemId) {
        if (itemId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ITEM_ID, itemId);
        values.put(TIME, System.currentTimeMillis());
        open().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Whether the feed has been read.
     */
    public boolean getItemById(String itemId) {
        if (itemId == null) {
            return false;
        }
        Cursor cursor = open().query(TABLE_NAME, new String[]{ID}, ITEM_ID + "=?", new String[]{itemId},
                null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes the feed from the read history.
     */
    public void deleteItemId(String itemId) {
        if (itemId == null) {
            return;
        }
        open().delete(TABLE_NAME, ITEM_ID + "=?", new String[]{itemId});
    }

    /**
     * Up to count feeds of the history, newest first, skipping the first offset: id to the time
     * (milliseconds) it was last read.
     */
    public Map<String, Long> getItems(int count, int offset) {
        Map<String, Long> items = new LinkedHashMap<>();
        Cursor cursor = open().query(TABLE_NAME, new String[]{ITEM_ID, TIME}, null, null, null, null,
                TIME + " desc, " + ID + " desc", offset + "," + count);
        try {
            while (cursor.moveToNext()) {
                items.put(cursor.getString(0), cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
