package com.lorridor.database.greenDao.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lorridor.database.DatabaseHelper;
import com.lorridor.database.greenDao.LikeInfo;

/**
 * Likes of a signed-out user, kept on the device: one row per liked id with the time of the like.
 */
public class LikeDaoHelper {
    public static final String TABLE_LIKE = "like_info_table";
    public static final String ID = BaseColumns._ID;
    public static final String LIKE_ID = "like_id";
    public static final String TIME = "time";

    /**
     * Uses create-if-not-exists, so it keeps the rows of a table that already exists.
     */
    public static final String SQL_CREATE_TABLE_LIKE = "create table if not exists " + TABLE_LIKE + "(" +
            ID + " INTEGER primary key AUTOINCREMENT, " +
            LIKE_ID + " TEXT UNIQUE, " +
            TIME + " INTEGER" +
            ")";

    private LikeDaoHelper() {
    }

    private static SQLiteDatabase open() {
        return DatabaseHelper.getInstance().open(SQL_CREATE_TABLE_LIKE);
    }

    /**
     * The stored like of the id, or null when it is not liked.
     */
    public static LikeInfo getLikeInfoById(String id) {
        if (id == null) {
            return null;
        }
        Cursor cursor = open().query(TABLE_LIKE, new String[]{LIKE_ID, TIME}, LIKE_ID + "=?",
                new String[]{id}, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                return new LikeInfo(cursor.getString(0), cursor.getLong(1));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores a like of the id (time now).
     */
    public static void insertLikeInfoById(String id) {
        if (id == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(LIKE_ID, id);
        values.put(TIME, System.currentTimeMillis());
        open().insertWithOnConflict(TABLE_LIKE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the like of the id.
     */
    public static void deleteLikeInfoById(String id) {
        if (id == null) {
            return;
        }
        open().delete(TABLE_LIKE, LIKE_ID + "=?", new String[]{id});
    }
}
