/*
 * Keeps per-server player ranking rows in the SQLite table user_rank and turns them into
 * TopUsersItem lists for display. The schema string is built by the shared database helper, and
 * the read, count and delete methods all reach the table through AppManager.getDatabase(). Rows
 * are told apart by player id plus server: existsUser and removeUser match on that pair, and
 * updates also match on name. Field constants end with a space so they can be joined directly to a
 * column type, and the cursor reader trims them before looking up columns.
 */
package com.zalrovan.warfacewidget.data.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.rank.data.TopUsersItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserRankTable extends BasicTable {

    /**
     * Used as the log tag in every LogManager call of this class.
     */
    public static String className = UserRankTable.class.getCanonicalName();
    public static final String TABLE_NAME = "user_rank";

    /* Attributes */
    public static final String FIELD_ID = "id ";
    /**
     * Every field constant keeps its trailing space, so a SQL fragment built from one reads like
     * "id  = '42'", with the space doubled.
     */
    public static final String FIELD_RANK = "rank ";
    public static final String FIELD_NAME = "name ";
    public static final String FIELD_USER_RATING = "user_rating ";
    public static final String FIELD_MONTH_RATING = "month_rating ";
    public static final String FIELD_CLANS_RATING = "top_clans_rating ";
    public static final String FIELD_SERVER = "server ";
    public static final String FIELD_PUBDATE = "pubdate ";

    /**
     * Returns the CREATE TABLE text without running it. id is a plain integer with no key, so the
     * same id may appear once for each server.
     */
    public String createTableStr() {
        LogManager.LogV(className, "createTable");

        final String FIELD_ID_TYPE = "integer";
        final String FIELD_RANK_TYPE = "integer";
        final String FIELD_NAME_TYPE = "text";
        final String FIELD_USER_RATING_TYPE = "integer";
        final String FIELD_MONTH_RATING_TYPE = "integer";
        final String FIELD_CLANS_RATING_TYPE = "integer";
        final String FIELD_SERVER_TYPE = "integer";
        final String FIELD_PUBDATE_TYPE = "integer";

        // field names already end with a space, so appending the type gives "name type"
        return AppManager.getDatabase().createTableStr(TABLE_NAME, FIELD_ID + FIELD_ID_TYPE
                , FIELD_NAME + FIELD_NAME_TYPE
                , FIELD_RANK + FIELD_RANK_TYPE
                , FIELD_USER_RATING + FIELD_USER_RATING_TYPE
                , FIELD_MONTH_RATING + FIELD_MONTH_RATING_TYPE
                , FIELD_CLANS_RATING + FIELD_CLANS_RATING_TYPE
                , FIELD_SERVER + FIELD_SERVER_TYPE
                , FIELD_PUBDATE + FIELD_PUBDATE_TYPE
        );
    }

    /**
     * Counts the rows matching the id and server pair; for id 42 on server 2 the filter is "id  =
     * '42' AND server  = '2'". Any failure, including one from getCount, is rethrown as an
     * SQLException carrying the formatted message.
     */
    public boolean existsUser(int id, int server) throws SQLException {
        try {
            String inArray = String.format("%s = '%s' AND %s = '%s'", FIELD_ID, id, FIELD_SERVER, server);
            return AppManager.getDatabase().getUserRankTable().getCount(inArray) > 0;
        } catch (Exception e) {
            throw new SQLException(ViewUtils.getErrorMessage(e));
        }
    }

    /**
     * A server of 0 means all servers: it passes a null list, so the query gets no WHERE clause.
     */
    public long minDate(int server) throws SQLException {
        if (server == 0)
            return minDate((List<Integer>) null);
        else
            return minDate(Arrays.asList(server));
    }

    /**
     * Returns the earliest pubdate among the listed servers, or across the whole table for a null
     * or empty list. It stays -1 when the database is null or closed.
     */
    public long minDate(List<Integer> listServer) throws SQLException {
        long min_date = -1;

        SQLiteDatabase database = AppManager.getDatabase().getWritableDatabase();

        if (database != null && database.isOpen()) {
            String sql = String.format("select min(%s) as min_date from %s ", FIELD_PUBDATE, getTableName());

            if (listServer != null && !listServer.isEmpty()) {
                sql += String.format("where %s in (", FIELD_SERVER);
                for (Integer server : listServer) {
                    sql += server + ", ";
                }
                // Cuts off the last ", " before closing the list: servers [1, 3] give "in (1, 3,
                // ", which becomes "in (1, 3)".
                sql = sql.substring(0, sql.lastIndexOf(",")) + ")";
            }

            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            min_date = cursor.getLong(0);
            cursor.close();
        }

        return min_date;
    }

    /**
     * Any server above 0 filters on that server. Otherwise the empty selection returns every row,
     * unordered and without pubdate. Errors are logged rather than thrown, so callers get null
     * both on an exception and on a closed database.
     */
    public Cursor getRankByServer(int server) throws SQLException {
        try {
            SQLiteDatabase database = AppManager.getDatabase().getWritableDatabase();

            if (database != null && database.isOpen()) {
                String where = "";
                if (server > 0)
                    where += String.format("%s = %s", FIELD_SERVER, server);

                LogManager.LogV(className, LogManager.getExecuteMethodName(), where);
                return database.query(
                        TABLE_NAME,
                        new String[]{
                                FIELD_ID,
                                FIELD_NAME,
                                FIELD_RANK,
                                FIELD_USER_RATING,
                                FIELD_CLANS_RATING,
                                FIELD_MONTH_RATING,
                                FIELD_SERVER},
                        where,
                        null,
                        null,
                        null,
                        null);
            }
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }

        return null;
    }

    /**
     * Deletes every row with this id and server, and does nothing when the database is null or
     * closed.
     */
    public void removeUser(int id, int server) throws SQLException {
        SQLiteDatabase database = AppManager.getDatabase().getWritableDatabase();

        if (database != null && database.isOpen()) {
            database.delete(TABLE_NAME, String.format("%s = '%s' AND %s = '%s'", FIELD_ID, id, FIELD_SERVER, server), null);
        }
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Binds the three placeholders in order: id, name, server. The values are read from cv under
     * the same constant keys, trailing space included.
     */
    @Override
    protected WhereWrapper getUpdateWhere(ContentValues cv) {
        WhereWrapper where = new WhereWrapper();
        String whereStr = String.format("%s =? AND %s=? AND %s=?", FIELD_ID, FIELD_NAME, FIELD_SERVER);
        where.setWhere(whereStr);
        where.addValue(cv.getAsString(FIELD_ID));
        where.addValue(cv.getAsString(FIELD_NAME));
        where.addValue(cv.getAsString(FIELD_SERVER));

        return where;
    }

    /**
     * Walks the cursor from getRankByServer and copies each row into a new TopUsersItem, so an
     * empty table yields an empty list. pubdate is not copied because that query does not select
     * it.
     */
    public ArrayList<TopUsersItem> getTopUsersList(int server) throws SQLException, Exception {
        ArrayList<TopUsersItem> listTopUsers = new ArrayList<>();

        Cursor cursor = AppManager.getDatabase().getUserRankTable().getRankByServer(server);
        while (cursor.moveToNext()) {
            TopUsersItem item = new TopUsersItem();
            // The name is trimmed because the constant's trailing space is not part of the column
            // name getColumnIndex looks for.
            item.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID.trim())));
            item.setName(cursor.getString(cursor.getColumnIndex(FIELD_NAME.trim())));
            item.setRank(cursor.getInt(cursor.getColumnIndex(FIELD_RANK.trim())));
            item.setUserRating(cursor.getInt(cursor.getColumnIndex(FIELD_USER_RATING.trim())));
            item.setMonthRating(cursor.getInt(cursor.getColumnIndex(FIELD_MONTH_RATING.trim())));
            item.setClansRating(cursor.getInt(cursor.getColumnIndex(FIELD_CLANS_RATING.trim())));
            item.setServer(cursor.getInt(cursor.getColumnIndex(FIELD_SERVER.trim())));

            listTopUsers.add(item);
        }
        cursor.close();

        return listTopUsers;
    }
}
