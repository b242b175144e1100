/*
 * Stores rank pages keyed by URL, each row holding the URL, the page HTML and an integer publish
 * date. The class supplies the table name and a URL-based where clause, so the inherited
 * updateOrInsert replaces the row for a URL or adds one. It also adds lookups that read a row, or
 * only its date, by URL, and createTableStr yields the schema text for the table.
 */
package com.zalrovan.warfacewidget.data.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;

//таблица рейтинга
public class RankTable extends BasicTable {

    public static final String TABLE_NAME = "rank";
    /**
     * Column names end with a space so that createTableStr can append the SQL type directly,
     * giving for example url text.
     */
    public static final String FIELD_URL = "url ";
    public static final String FIELD_HTML = "html ";
    public static final String FIELD_PUBDATE = "pubdate ";

    public static String className = RankTable.class.getCanonicalName();

    public String createTableStr() {
        LogManager.LogV(className, "createTable");
        String field_url = FIELD_URL + "text";
        String field_html = FIELD_HTML + "text";
        // The publish date is stored as an integer and read back with getLong in getDate.
        String field_pubdate = FIELD_PUBDATE + "integer";
        return AppManager.getDatabase().createTableStr(TABLE_NAME, field_url, field_html, field_pubdate);
    }

    //получаем количество записей для данного url
    public int getCountCurrentUrl() throws SQLException {
        // Counts the rows for one fixed ladder URL, embedded in quotes in the selection; any
        // exception yields -1.
        int result = 0;
        try {
            String url = "http://wf.mail.ru/dynamic/ajax/index.php?do=get_ladder_info&server=0&category=1&subcategory=0";
            result = AppManager.getDatabase().getRankTable().getCount(String.format("%s = '%s'", FIELD_URL, url));
        } catch (Exception e) {
            SQLException exception = new SQLException(e.getLocalizedMessage());
            result = -1;
        }
        return result;
    }

    //считываем c БД рейтинг по url
    public Cursor getRankByUrl(String url) throws SQLException {
        try {
            SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
            if (sqlDB != null && sqlDB.isOpen()) {
                // The cursor is returned open and before its first row, so the caller must move it
                // and close it; null comes back if the database is unavailable or the query
                // throws.
                Cursor cur = sqlDB.query(TABLE_NAME, new String[]{
                                FIELD_URL, FIELD_HTML, FIELD_PUBDATE},
                        String.format("%s = ?", FIELD_URL), new String[]{url}, null, null, null);
                return cur;
            }
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
        return null;
    }

    //считываем с БД дату обновления данного url
    public long getDate(String url) {
        try {
            SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
            if (sqlDB != null && sqlDB.isOpen()) {
                Cursor cursor = sqlDB.query(getTableName(), new String[]{FIELD_PUBDATE}, String.format("%s = ?", FIELD_URL), new String[]{url}, null, null, null);
                // When no row matches, moveToFirst fails and getLong throws, so the catch returns
                // -1; with several matches the first row's date is used.
                cursor.moveToFirst();
                long date = cursor.getLong(0);
                cursor.close();
                return date;
            }
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
        return -1;
    }

    //возвращаем параметры обновления
    protected WhereWrapper getUpdateWhere(ContentValues cv) {
        // Matches on the URL value in cv, so updateOrInsert treats rows with the same URL as one
        // record.
        WhereWrapper where = new WhereWrapper();
        where.setWhere(String.format("%s=?", FIELD_URL));
        where.addValue(cv.getAsString(FIELD_URL));
        return where;
    }

    //возвращаем имя таблицы
    protected String getTableName() {
        return TABLE_NAME;
    }
}
