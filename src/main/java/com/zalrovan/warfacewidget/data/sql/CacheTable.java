/*
 * Describes the cache table, whose rows link a parent string to a file URI and a parent type, and
 * wraps reads and a bulk delete on the database returned by AppManager.getDatabase(). Column
 * constants end in a space so each can be joined straight to its SQL type, and the same spaced
 * names also serve as query columns and ContentValues keys. getUpdateWhere and getTableName feed
 * the update logic inherited from BasicTable.
 */
package com.zalrovan.warfacewidget.data.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.core.LogManager;

//таблица, кэша
public class CacheTable extends BasicTable {
    public static final String TABLE_NAME = "cache";

    /**
     * The trailing space separates name from type, e.g. FIELD_ID plus its type gives "id integer
     * primary key autoincrement not null".
     */
    public static final String FIELD_ID = "id ";
    public static final String FIELD_PARENT = "parent ";
    public static final String FIELD_FILE_URI = "file_uri ";
    public static final String FIELD_TYPE_PARENT = "type_parent ";

    public static String className = CacheTable.class.getCanonicalName();

    public String createTableStr() {
        LogManager.LogV(className, "createTable");
        String field_id = FIELD_ID + "integer primary key autoincrement not null";
        String field_parent = FIELD_PARENT + "text";
        String field_file_uri = FIELD_FILE_URI + "text";
        String field_type_parent = FIELD_TYPE_PARENT + "text";
        return AppManager.getDatabase().createTableStr(TABLE_NAME, field_id, field_parent, field_file_uri, field_type_parent);
    }

    //получаем данные кеша
    public Cursor getCacheByUrl(String url) throws SQLException {
        try {
            SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
            if (sqlDB != null && sqlDB.isOpen()) {
                Cursor cur = sqlDB.query(TABLE_NAME, new String[]{
                        FIELD_PARENT, FIELD_FILE_URI, FIELD_TYPE_PARENT},
                        String.format("%s = ?", FIELD_PARENT), new String[]{url}, null, null, null);
                return cur;
            }
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
        }
        return null;
    }

    //получаем данные кеша
    public Cursor getCacheByUrl(String parent, String file_uri) throws SQLException {
        try {
            SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
            if (sqlDB != null && sqlDB.isOpen()) {
                Cursor cur = sqlDB.query(TABLE_NAME, new String[]{
                        FIELD_PARENT, FIELD_FILE_URI, FIELD_TYPE_PARENT},
                        String.format("%s = ? AND %s = ?", FIELD_PARENT, FIELD_FILE_URI), new String[]{parent, file_uri}, null, null, null);
                return cur;
            }
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
        }
        return null;
    }

    //удаляем все записи в кеше
    public void deleteAll() throws SQLException {
        // Unlike the lookups, nothing is caught here, so a failure reaches the caller.
        SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
        if (sqlDB != null && sqlDB.isOpen()) {
            sqlDB.delete(TABLE_NAME, null, null);
        }
    }

    //возвращаем параметры для обновления
    protected WhereWrapper getUpdateWhere(ContentValues cv) {
        WhereWrapper where = new WhereWrapper();
        where.setWhere(String.format("%s=? AND %s=? AND %s=?",FIELD_PARENT, FIELD_FILE_URI, FIELD_TYPE_PARENT));
        where.addValue(cv.getAsString(FIELD_PARENT));
        where.addValue(cv.getAsString(FIELD_FILE_URI));
        where.addValue(cv.getAsString(FIELD_TYPE_PARENT));
        return where;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }
}
