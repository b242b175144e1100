/*
 * Caches wiki pages (title, url, html) in the SQLite table wiki and keeps the related cache table
 * and files in step with it. Pages are read back as cursors by url or by id, using bound
 * parameters, and reads return null on failure. Removing one page also removes the cache rows
 * whose parent is that url, and it deletes a cached file from disk only when no other cache row
 * still points to it. deleteAll clears the wiki table, the cache rows whose parent type is wiki,
 * and the whole cache directory. Updates match rows by url.
 */
package com.zalrovan.warfacewidget.data.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;

import java.io.File;

public class WikiTable extends BasicTable {

    public static String className = WikiTable.class.getCanonicalName();

    /* Attributes */
    public static final String FIELD_ID = "id ";
    /**
     * Like FIELD_ID, these names end with a space so a column type can be appended; trim them
     * before using one as a column name.
     */
    public static final String FIELD_TITLE = "title ";
    public static final String FIELD_URL = "url ";
    public static final String FIELD_HTML = "html ";

    public static final String TABLE_NAME = "wiki";

    /**
     * The id column is autoincrement, so SQLite assigns it and inserts need not supply one.
     */
    public String createTableStr() {
        LogManager.LogV(className, "createTable");

        final String FIELD_ID_TYPE = "integer primary key autoincrement not null";
        final String FIELD_TITLE_TYPE = "text";
        final String FIELD_URL_TYPE = "text";
        final String FIELD_HTML_TYPE = "text";

        // field names already end with a space, so appending the type gives "name type"
        return AppManager.getDatabase().createTableStr(getTableName(), FIELD_ID + FIELD_ID_TYPE
                , FIELD_URL + FIELD_URL_TYPE
                , FIELD_HTML + FIELD_HTML_TYPE
                , FIELD_TITLE + FIELD_TITLE_TYPE
        );
    }

    /**
     * Returns all four columns for pages whose url equals the argument; the caller must close the
     * cursor. It returns null when the database is closed or a failure was logged, and the log
     * includes the url.
     */
    public Cursor getWikiHtmlByUrl(String url) throws SQLException {

        try {
            SQLiteDatabase database = AppManager.getDatabase().getWritableDatabase();

            if (database != null && database.isOpen()) {
                return database.query(
                        TABLE_NAME,
                        new String[]{FIELD_ID, FIELD_TITLE, FIELD_URL, FIELD_HTML},
                        String.format("%s = ?", FIELD_URL),
                        new String[]{url},
                        null,
                        null,
                        null
                );
            }
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e), url);
        }

        return null;
    }

    /**
     * Same as the url lookup, but the integer id is formatted to a string so it can be bound as a
     * selection argument.
     */
    public Cursor getWikiHtmlByInd(int id) throws SQLException {

        try {
            SQLiteDatabase database = AppManager.getDatabase().getWritableDatabase();

            if (database != null && database.isOpen()) {
                return database.query(
                        TABLE_NAME,
                        new String[]{FIELD_ID, FIELD_TITLE, FIELD_URL, FIELD_HTML},
                        String.format("%s = ?", FIELD_ID),
                        new String[]{String.format("%s", id)},
                        null,
                        null,
                        null
                );
            }
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }

        return null;
    }

    /**
     * For each cache row with this url as parent, it first counts every cache row sharing the same
     * file uri. A count of 1 means only the row about to be removed uses the file, so the file is
     * deleted; after that the row itself is deleted. For example, a file shared by two pages
     * counts 2, so it is kept, and the later removal of the second page sees 1 and deletes it. The
     * wiki row goes last.
     */
    public void removeWikiHtml(String url) throws SQLException {
        SQLiteDatabase database = AppManager.getDatabase().getWritableDatabase();

        if (database != null && database.isOpen()) {
            String sql = String.format("select %s from %s where %s = ?",
                    CacheTable.FIELD_FILE_URI, CacheTable.TABLE_NAME, CacheTable.FIELD_PARENT);
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(url)});
            while (cursor != null && cursor.moveToNext()) {
                String file_uri = cursor.getString(cursor.getColumnIndex(CacheTable.FIELD_FILE_URI.trim()));
                // This count spans all parents, not only this url, so files shared with other
                // pages survive.
                sql = String.format("select count(*) from %s where %s = ?", CacheTable.TABLE_NAME,
                        CacheTable.FIELD_FILE_URI);
                Cursor countFilesCursor = database.rawQuery(sql, new String[]{String.valueOf(file_uri)});
                countFilesCursor.moveToFirst();
                int countFiles = countFilesCursor.getInt(0);
                countFilesCursor.close();
                // the file is removed only when no other cache entry refers to it
                if (countFiles == 1)
                    com.zalrovan.warfacewidget.core.utils.ViewUtils.deleteFile(file_uri);

                database.delete(CacheTable.TABLE_NAME, String.format("%s = ? AND %s = ?",
                        CacheTable.FIELD_PARENT, CacheTable.FIELD_FILE_URI), new String[]{String.valueOf(url), String.valueOf(file_uri)});
            }
            cursor.close();

            database.delete(WikiTable.TABLE_NAME, String.format("%s = ?", FIELD_URL), new String[]{String.valueOf(url)});
        }
    }

    /**
     * Cache rows are limited to those whose parent type is the wiki table name, so other cache
     * owners keep their rows.
     */
    public void deleteAll() throws SQLException {
        SQLiteDatabase database = AppManager.getDatabase().getWritableDatabase();

        if (database != null && database.isOpen()) {
            database.delete(WikiTable.TABLE_NAME, null, null);
            database.delete(CacheTable.TABLE_NAME, String.format("%s = '%s'", CacheTable.FIELD_TYPE_PARENT, WikiTable.TABLE_NAME), null);
        }
        // This runs even when the database is null or closed, because it sits outside the database
        // check: the whole CACHE_PATH tree is deleted recursively.
        File file = new File(WidgetProvider.CACHE_PATH);
        com.zalrovan.warfacewidget.core.utils.ViewUtils.deleteRecursive(file);
    }

    /**
     * Matches by url alone, so one update touches every row with that url.
     */
    @Override
    protected WhereWrapper getUpdateWhere(ContentValues cv) {
        WhereWrapper where = new WhereWrapper();
        String whereStr = String.format("%s=?", FIELD_URL);
        where.setWhere(whereStr);
        where.addValue(cv.getAsString(FIELD_URL));

        return where;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}
