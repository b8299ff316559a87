package com.lorridor.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorridor.XsjApp;

/**
 * The app's one SQLite database. Each DAO opens it with its own create-if-not-exists statements,
 * so a table exists before its DAO first reads it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "xsj.db";
    private static final int DB_VERSION = 1;
    private static DatabaseHelper instance;

    private final XsjApp app;

    private DatabaseHelper(XsjApp app) {
        super(app, DB_NAME, null, DB_VERSION);
        this.app = app;
    }

    /**
     * The helper of the running application (a new application gets a new helper).
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null || instance.app != XsjApp.getInstance()) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper(XsjApp.getInstance());
        }
        return instance;
    }

    /**
     * The writable database, after running the given create statements.
     */
    public SQLiteDatabase open(String... createSqls) {
        SQLiteDatabase db = getWritableDatabase();
        for (String sql : createSqls) {
            db.execSQL(sql);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
