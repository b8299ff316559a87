package com.lorridor.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lorridor.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table on the device with one row per id and the time (milliseconds) it was stored: the operations
 * its DAOs share. Each DAO names its table and create statement.
 */
public abstract class IdTimeDao {
    public static final String ID = BaseColumns._ID;
    public static final String ITEM_ID = "item_id";
    public static final String TIME = "time";
    private static final String NEWEST_FIRST = TIME + " desc, " + ID + " desc";

    private final String tableName;
    private final String createSql;

    protected IdTimeDao(String tableName, String createSql) {
        this.tableName = tableName;
        this.createSql = createSql;
    }

    /**
     * Uses create-if-not-exists, so it keeps the rows of a table that already exists. One row per id;
     * extraColumns (each definition ending in ", ") go between the id and the time.
     */
    protected static String createTable(String tableName, String extraColumns) {
        return "create table if not exists " + tableName + "(" +
                ID + " INTEGER primary key AUTOINCREMENT, " +
                ITEM_ID + " TEXT UNIQUE, " +
                extraColumns +
                TIME + " INTEGER" +
                ")";
    }

    private SQLiteDatabase open() {
        return DatabaseHelper.getInstance().open(createSql);
    }

    /**
     * Stores the id with the time now and the other values (replacing a stored row of the id).
     */
    protected void insert(String itemId, ContentValues values) {
        if (itemId == null) {
            return;
        }
        values.put(ITEM_ID, itemId);
        values.put(TIME, System.currentTimeMillis());
        open().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Whether the id is stored.
     */
    protected boolean exists(String itemId) {
        if (itemId == null) {
            return false;
        }
        Cursor cursor = open().query(tableName, new String[]{ID}, ITEM_ID + "=?", new String[]{itemId},
                null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes the row of the id.
     */
    protected void delete(String itemId) {
        if (itemId == null) {
            return;
        }
        open().delete(tableName, ITEM_ID + "=?", new String[]{itemId});
    }

    /**
     * Up to count stored ids of the rows the selection picks (null: all), newest first, skipping the first offset.
     */
    protected List<String> ids(String selection, String[] args, int count, int offset) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = open().query(tableName, new String[]{ITEM_ID}, selection, args, null, null,
                NEWEST_FIRST, offset + "," + count);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Up to count stored ids, newest first, skipping the first offset: id to its time (milliseconds).
     */
    protected Map<String, Long> items(int count, int offset) {
        Map<String, Long> items = new LinkedHashMap<>();
        Cursor cursor = open().query(tableName, new String[]{ITEM_ID, TIME}, null, null, null, null,
                NEWEST_FIRST, offset + "," + count);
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
