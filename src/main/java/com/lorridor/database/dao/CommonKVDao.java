package com.lorridor.database.dao;

import android.database.sqlite.SQLiteDatabase;

import com.lorridor.database.DatabaseHelper;

/**
 * Key/value rows kept in the common_kv_table that StatisticsDao defines; a row's key is its
 * StatisticsDao.EVENT_NAME column.
 */
public class CommonKVDao {
    private static CommonKVDao instance = null;

    public static synchronized CommonKVDao getInstance() {
        if (instance == null) {
            instance = new CommonKVDao();
        }
        return instance;
    }

    private SQLiteDatabase open() {
        return DatabaseHelper.getInstance().open(StatisticsDao.SQL_CREATE_TABLE_STATISTICS);
    }

    /**
     * Removes every row stored under the key.
     */
    public void deleteValueByKey(String key) {
        if (key == null) {
            return;
        }
        open().delete(StatisticsDao.TABLE_STATISTICS, StatisticsDao.EVENT_NAME + "=?", new String[]{key});
    }
}
