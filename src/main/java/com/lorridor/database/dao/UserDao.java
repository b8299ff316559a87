package com.lorridor.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorridor.XsjApp;
import com.lorridor.bean.LoginInfo;
import com.lorridor.bean.UserInfo;
import com.lorridor.database.DatabaseHelper;
import com.lorridor.network.connection.HttpConnection;

/**
 * The signed-in user kept on the device: the session cookie (key and value) and the user's
 * profile (as JSON), in one row that sign-out clears.
 */
public class UserDao {
    public static final String TABLE_USER = "user_table";
    public static final String ID = BaseColumns._ID;
    public static final String COOKIE_KEY = "cookie_key";
    public static final String COOKIE_VALUE = "cookie_value";
    public static final String USER_INFO = "user_info";
    /**
     * The one row's id.
     */
    private static final long USER_ROW_ID = 1;

    /**
     * Uses create-if-not-exists, so it keeps the row of a table that already exists.
     */
    public static final String SQL_CREATE_TABLE_USER = "create table if not exists " + TABLE_USER + "(" +
            ID + " INTEGER primary key, " +
            COOKIE_KEY + " TEXT, " +
            COOKIE_VALUE + " TEXT, " +
            USER_INFO + " TEXT" +
            ")";

    private static UserDao instance = null;
    private final Gson gson = new Gson();

    public static synchronized UserDao getInstance() {
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }

    private SQLiteDatabase open() {
        return DatabaseHelper.getInstance().open(SQL_CREATE_TABLE_USER);
    }

    /**
     * Stores a sign-in: its cookie and the user, replacing any earlier one.
     */
    public void saveLoginInfo(LoginInfo loginInfo, UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put(COOKIE_KEY, loginInfo == null ? null : loginInfo.getCookieKey());
        values.put(COOKIE_VALUE, loginInfo == null ? null : loginInfo.getCookieValue());
        values.put(USER_INFO, userInfo == null ? null : gson.toJson(userInfo));
        writeRow(values);
    }

    /**
     * Stores a changed profile of the signed-in user, keeping the cookie.
     */
    public void saveUserInfo(UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put(USER_INFO, userInfo == null ? null : gson.toJson(userInfo));
        writeRow(values);
    }

    /**
     * The stored session cookie, or null when none is stored.
     */
    public LoginInfo getLoginInfo() {
        Cursor cursor = open().query(TABLE_USER, new String[]{COOKIE_KEY, COOKIE_VALUE}, ID + "=?",
                new String[]{String.valueOf(USER_ROW_ID)}, null, null, null);
        try {
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setCookieKey(cursor.getString(0));
                loginInfo.setCookieValue(cursor.getString(1));
                return loginInfo;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The stored user, or null when none is stored.
     */
    public UserInfo getUserInfo() {
        Cursor cursor = open().query(TABLE_USER, new String[]{USER_INFO}, ID + "=?",
                new String[]{String.valueOf(USER_ROW_ID)}, null, null, null);
        try {
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                try {
                    return gson.fromJson(cursor.getString(0), UserInfo.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Changes the stored user's avatar.
     */
    public void setUserAvatar(String avatar) {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            userInfo.setAvatar(avatar);
            saveUserInfo(userInfo);
        }
    }

    /**
     * Forgets the signed-in user and the cookie (sign-out).
     */
    public void clearUserInfo() {
        open().delete(TABLE_USER, null, null);
    }

    /**
     * At start: makes the stored user the app's signed-in user and the stored cookie the sign of
     * every request. Does nothing when no user is stored.
     */
    public void restoreLogin() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return;
        }
        XsjApp.getInstance().setUserInfo(userInfo);
        LoginInfo loginInfo = getLoginInfo();
        if (loginInfo != null) {
            HttpConnection.getInstance().setSign(loginInfo.getCookieKey() + "=" + loginInfo.getCookieValue());
        }
    }

    private void writeRow(ContentValues values) {
        SQLiteDatabase db = open();
        int updated = db.update(TABLE_USER, values, ID + "=?", new String[]{String.valueOf(USER_ROW_ID)});
        if (updated == 0) {
            values.put(ID, USER_ROW_ID);
            db.insert(TABLE_USER, null, values);
        }
    }
}
