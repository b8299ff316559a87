package com.lorridor.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lorridor.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed/topic favourites of a signed-out user, kept on the device with the time they were added.
 */
public class TopicFavDao {
    public static final String TABLE_NAME = "topic_fav_table";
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

    private static TopicFavDao instance = null;

    public static synchronized TopicFavDao getInstance() {
        if (instance == null) {
            instance = new TopicFavDao();
        }
        return instance;
    }

    private SQLiteDatabase open() {
        return DatabaseHelper.getInstance().open(SQL_CREATE_TABLE);
    }

    /**
     * Adds the id to the favourites (time now).
     */
    public void insertFavItem(String itemId) {
        if (itemId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ITEM_ID, itemId);
        values.put(TIME, System.currentTimeMillis());
        open().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Whether the id is a favourite.
     */
    public boolean getFavorByItemId(String itemId) {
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
     * Removes the id from the favourites.
     */
    public void deleteFavItemId(String itemId) {
        if (itemId == null) {
            return;
        }
        open().delete(TABLE_NAME, ITEM_ID + "=?", new String[]{itemId});
    }

    /**
     * Up to count stored ids, newest first, skipping the first offset.
     */
    public List<String> getFavItemIds(int count, int offset) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = open().query(TABLE_NAME, new String[]{ITEM_ID}, null, null, null, null,
                TIME + " desc, " + ID + " desc", offset + "," + count);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }
}
