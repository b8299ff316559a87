package com.lorridor.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.lorridor.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods favourites of a signed-out user, kept on the device with the category id they were saved
 * under and the time they were added.
 */
public class FavorDao {
    public static final String TABLE_NAME = "favor_table";
    public static final String ID = BaseColumns._ID;
    public static final String ITEM_ID = "item_id";
    public static final String C_ID = "c_id";
    public static final String TIME = "time";
    /**
     * The category id of the "all" tab: asking for it (or for "") lists every favourite.
     */
    private static final String ALL_CID = "0";

    /**
     * Uses create-if-not-exists, so it keeps the rows of a table that already exists. One row per id.
     */
    public static final String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME + "(" +
            ID + " INTEGER primary key AUTOINCREMENT, " +
            ITEM_ID + " TEXT UNIQUE, " +
            C_ID + " TEXT, " +
            TIME + " INTEGER" +
            ")";

    private static FavorDao instance = null;

    public static synchronized FavorDao getInstance() {
        if (instance == null) {
            instance = new FavorDao();
        }
        return instance;
    }

    private SQLiteDatabase open() {
        return DatabaseHelper.getInstance().open(SQL_CREATE_TABLE);
    }

    /**
     * Adds the goods to the favourites under the category cId (time now).
     */
    public void insertFavItem(String itemId, String cId) {
        if (itemId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ITEM_ID, itemId);
        values.put(C_ID, cId == null ? "" : cId);
        values.put(TIME, System.currentTimeMillis());
        open().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Whether the goods is a favourite.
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
     * Removes the goods from the favourites.
     */
    public void deleteFavItemId(String itemId) {
        if (itemId == null) {
            return;
        }
        open().delete(TABLE_NAME, ITEM_ID + "=?", new String[]{itemId});
    }

    /**
     * Up to count ids saved under cId ("" or "0": all), newest first, skipping the first offset.
     */
    public List<String> getFavItemIds(String cId, int count, int offset) {
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(cId) && !ALL_CID.equals(cId)) {
            selection = C_ID + "=?";
            args = new String[]{cId};
        }
        List<String> ids = new ArrayList<>();
        Cursor cursor = open().query(TABLE_NAME, new String[]{ITEM_ID}, selection, args, null, null,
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
