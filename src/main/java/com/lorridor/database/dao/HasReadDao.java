package com.lorridor.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lorridor.database.DatabaseHelper;

/**
 * Index topics the user has opened on this device, so their "new" tag is no longer shown.
 */
public class HasReadDao {
    public static final String TABLE_NAME = "has_read_table";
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

    private static HasReadDao instance = null;

    public static synchronized HasReadDao getInstance() {
        if (instance == null) {
            instance = new HasReadDao();
        }
        return instance;
    }

    private SQLiteDatabase open() {
        return DatabaseHelper.getInstance().open(SQL_CREATE_TABLE);
    }

    /**
     * Records the topic as opened.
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
     * Whether the topic has been opened.
     */
    public boolean getByItemId(String itemId) {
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
}
