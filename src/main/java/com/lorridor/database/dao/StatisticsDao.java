/*
 * Defines the table name, the column names and the create and drop SQL for a table of timed, named
 * events, and hands out one lazily created shared instance.
 */
package com.lorridor.database.dao;

import android.provider.BaseColumns;

public class StatisticsDao {
    public static final String TABLE_STATISTICS = "common_kv_table";
    public static final String ID = BaseColumns._ID;
    public static final String TIME = "time";
    public static final String EVENT_NAME = "name";

    /**
     * Each row gets an auto-incremented key from BaseColumns._ID, an integer time and a text name;
     * "if not exists" lets the statement run again on an existing database.
     */
    public static final String SQL_CREATE_TABLE_STATISTICS = "create table if not exists " + TABLE_STATISTICS + "(" +
            ID + " INTEGER primary key AUTOINCREMENT, " +
            TIME + " INTEGER," +
            EVENT_NAME + " TEXT" +
            ")";
    public static final String SQL_DELETE_TABLE_STATISTICS = "drop table if exists " + TABLE_STATISTICS;

    private static StatisticsDao instance = null;

    public static StatisticsDao getInstance() {
        if (instance == null) {
            instance = new StatisticsDao();
        }
        return instance;
    }
}
