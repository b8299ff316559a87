package com.lorridor.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lorridor.database.DatabaseHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Goods the user has looked at on this device (the footprint history), each with the time it was last opened (milliseconds).
 */
public class HistoryItemDao {
    public static final String TABLE_NAME = "history_item_table";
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

    private static HistoryItemDao instance = null;

    public static synchronized HistoryItemDao getInstance() {
        if (instance == null) {
            instance = new HistoryItemDao();
        }
        return instance;
    }

    private SQLiteDatabase open() {
        return DatabaseHelper.getInstance().open(SQL_CREATE_TABLE);
    }

    /**
     * Records the goods as seen now (a second visit moves it to now).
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
     * Removes the goods from the history.
     */
    public void deleteItemId(String itemId) {
        if (itemId == null) {
            return;
        }
        open().delete(TABLE_NAME, ITEM_ID + "=?", new String[]{itemId});
    }

    /**
     * Up to count goods of the history, newest first, skipping the first offset: id to the time
     * (milliseconds) it was last opened.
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
