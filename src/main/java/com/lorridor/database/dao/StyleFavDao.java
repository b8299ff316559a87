package com.lorridor.database.dao;

/**
 * Style favourites of a signed-out user, kept on the device with the time they were added.
 */
public class StyleFavDao extends FavIdsDao {
    public static final String TABLE_NAME = "style_fav_table";
    public static final String SQL_CREATE_TABLE = createTable(TABLE_NAME, "");

    private static StyleFavDao instance = null;

    private StyleFavDao() {
        super(TABLE_NAME, SQL_CREATE_TABLE);
    }

    public static synchronized StyleFavDao getInstance() {
        if (instance == null) {
            instance = new StyleFavDao();
        }
        return instance;
    }
}
