package com.lorridor.database.dao;

/**
 * Feed/topic favourites of a signed-out user, kept on the device with the time they were added.
 */
public class TopicFavDao extends FavIdsDao {
    public static final String TABLE_NAME = "topic_fav_table";
    public static final String SQL_CREATE_TABLE = createTable(TABLE_NAME, "");

    private static TopicFavDao instance = null;

    private TopicFavDao() {
        super(TABLE_NAME, SQL_CREATE_TABLE);
    }

    public static synchronized TopicFavDao getInstance() {
        if (instance == null) {
            instance = new TopicFavDao();
        }
        return instance;
    }
}
