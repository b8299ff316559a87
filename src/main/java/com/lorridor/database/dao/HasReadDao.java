package com.lorridor.database.dao;

import android.content.ContentValues;

/**
 * Index topics the user has opened on this device, so their "new" tag is no longer shown.
 */
public class HasReadDao extends IdTimeDao {
    public static final String TABLE_NAME = "has_read_table";
    public static final String SQL_CREATE_TABLE = createTable(TABLE_NAME, "");

    private static HasReadDao instance = null;

    private HasReadDao() {
        super(TABLE_NAME, SQL_CREATE_TABLE);
    }

    public static synchronized HasReadDao getInstance() {
        if (instance == null) {
            instance = new HasReadDao();
        }
        return instance;
    }

    /**
     * Records the topic as opened.
     */
    public void insertItem(String itemId) {
        insert(itemId, new ContentValues());
    }

    /**
     * Whether the topic has been opened.
     */
    public boolean getByItemId(String itemId) {
        return exists(itemId);
    }
}
