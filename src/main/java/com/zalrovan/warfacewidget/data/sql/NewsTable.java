package com.zalrovan.warfacewidget.data.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.connection.NetworkManager;
import com.zalrovan.warfacewidget.core.connection.services.RSSFeedService;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

//таблица новостей
public class NewsTable extends BasicTable {
    public static final String TABLE_NAME = "news";

    /**
     * Field names end in a space so createTableStr can append a type. Trim them before
     * getColumnIndex.
     */
    public static final String FIELD_ID = "id ";
    public static final String FIELD_URL = "url ";
    public static final String FIELD_HTML = "html ";
    public static final String FIELD_TITLE = "title ";
    public static final String FIELD_DESC = "desc ";
    public static final String FIELD_PUBDATE = "pubdate ";
    public static final String FIELD_IMGSRC = "imgsrc ";
    public static final String FIELD_READ = "read ";
    public static final String FIELD_CATEGORY_NAME = "category_name ";
    public static final String FIELD_CATEGORY_DOMAIN = "category_domain ";
    public static final String FIELD_RSSDOMAIN = "rssdomain ";

    public static String className = NewsTable.class.getCanonicalName();

    public String createTableStr() {
        LogManager.LogV(className, "createTable");
        String field_id = FIELD_ID + "integer primary key autoincrement not null";
        String field_url = FIELD_URL + "text";
        String field_html = FIELD_HTML + "text";
        String field_title = FIELD_TITLE + "text";
        String field_desc = FIELD_DESC + "text";
        // Stores epoch milliseconds, which clearHistory compares to new Date().getTime() and
        // getLastUpdate parses into a Date.
        String field_pubdate = FIELD_PUBDATE + "integer";
        String field_imgsrc = FIELD_IMGSRC + "text";
        // Stored as 1 or 0; setReadNews compares the value to 1.
        String field_read = FIELD_READ + "BOOLEAN";
        String field_category_name = FIELD_CATEGORY_NAME + "text";
        String field_category_domain = FIELD_CATEGORY_DOMAIN + "text";
        String field_rssdomain = FIELD_RSSDOMAIN + "text";
        return AppManager.getDatabase().createTableStr(TABLE_NAME, field_id, field_url, field_rssdomain, field_html, field_title, field_desc, field_pubdate, field_category_name, field_category_domain, field_imgsrc, field_read);
    }

    //считаем строки по текущей локали
    public int getCountCurrentLocale() throws SQLException {
        int result = 0;
        try {
            String uri = NetworkManager.getUri(new RSSFeedService(), false);
            // Rows are filtered by the feed URI, which is quoted straight into the selection.
            result = AppManager.getDatabase().getNewsTable().getCount(String.format("%s = '%s'", FIELD_RSSDOMAIN, uri));
        } catch (Exception e) {
            SQLException exception = new SQLException(e.getLocalizedMessage());
            // Any failure, including getting the URI, gives -1.
            result = -1;
        }
        return result;
    }

    //прочитали
    public void setReadNews(String url) throws Exception {
        // Keyed by url, because getUpdateWhere matches on url. An unknown url inserts a row
        // holding only url and read.
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put(FIELD_URL, url);
        dataToInsert.put(FIELD_READ, true);
        // When news is shown from the site, a row is marked read only if its html is cached and it
        // is not already read. Otherwise it is marked read at once.
        if (AppManager.getNewsSettings().isDisplayNewsFromSite()) {
            // getNewsByUrl runs clearHistory first, so an expired row is removed before this
            // check.
            Cursor cursor = AppManager.getDatabase().getNewsTable().getNewsByUrl(url);
            cursor.moveToFirst();
            if (cursor.getString(cursor.getColumnIndex(FIELD_HTML.trim())) != null && cursor.getInt(cursor.getColumnIndex(FIELD_READ.trim())) != 1) {
                AppManager.getDatabase().getNewsTable().updateOrInsert(dataToInsert);
            }
            cursor.close();
            LogManager.LogVA(className, "html loaded and read", url);
        } else {
            AppManager.getDatabase().getNewsTable().updateOrInsert(dataToInsert);
            LogManager.LogVA(className, "rss loaded and read", url);
        }
    }

    //получаем новости
    public Cursor getNews(ArrayList<String> categories) throws SQLException {
        // Expired rows are pruned before every read.
        clearHistory(AppManager.getNewsSettings().getPeriodHistory());
        try {
            SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
            if (sqlDB != null && sqlDB.isOpen()) {
                String query = "";
                ArrayList<String> args = new ArrayList<>();
                LogManager.LogVA(className, categories);
                // A null or empty list means no category filter. Example: [A, B] gives
                // "(category_name = ? OR category_name = ? ) AND rssdomain = ?" with args [A, B,
                // uri].
                if (categories != null && !categories.isEmpty()) {
                    query += "(";
                    for (String category_name : categories) {
                        query += String.format("%s = ? OR ", FIELD_CATEGORY_NAME);
                        args.add(String.valueOf(category_name));
                    }
                    // Cuts off the trailing "OR " left by the loop.
                    query = query.substring(0, query.lastIndexOf("OR")) + ") AND ";
                }

                query += String.format("%s = ?", FIELD_RSSDOMAIN);
                args.add(String.valueOf(NetworkManager.getUri(new RSSFeedService(), false)));
                LogManager.LogV(className, LogManager.getExecuteMethodName(), query);

                Cursor cur = sqlDB.query(TABLE_NAME, new String[]{
                                FIELD_ID, FIELD_TITLE, FIELD_URL, FIELD_RSSDOMAIN, FIELD_PUBDATE, FIELD_DESC, FIELD_IMGSRC, FIELD_READ},
                        query, args.toArray(new String[0]), null, null, String.format("%s DESC limit %s", FIELD_PUBDATE, AppManager.getNewsSettings().getCountViewNews()));
                // The caller must close the cursor. Null is returned when the database is not open
                // or the query fails.
                return cur;
            }
        } catch (Exception ex) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(ex));
        }
        return null;
    }

    //получаем все категории данной локали
    public ArrayList<String> getCategories() throws SQLException {
        try {
            SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
            if (sqlDB != null && sqlDB.isOpen()) {
                // GROUP BY returns each category once for this feed URI.
                Cursor cur = sqlDB.rawQuery(String.format("select %s from %s where %s = '%s' group by %s", FIELD_CATEGORY_NAME, NewsTable.TABLE_NAME, FIELD_RSSDOMAIN, NetworkManager.getUri(new RSSFeedService(), true), FIELD_CATEGORY_NAME), null);
                ArrayList<String> categories = new ArrayList<>();
                while (cur != null && cur.moveToNext()) {
                    categories.add(cur.getString(cur.getColumnIndex(FIELD_CATEGORY_NAME.trim())));
                }
                cur.close();
                // Empty list when the feed has no rows; null on error.
                return categories;
            }
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
        }
        return null;
    }

    //получаем новость по url
    public Cursor getNewsByUrl(String newsUrl) throws SQLException {
        clearHistory(AppManager.getNewsSettings().getPeriodHistory());
        try {
            SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
            if (sqlDB != null && sqlDB.isOpen()) {
                Cursor cur = sqlDB.query(TABLE_NAME, new String[]{
                        FIELD_ID, FIELD_TITLE, FIELD_URL, FIELD_RSSDOMAIN, FIELD_PUBDATE, FIELD_DESC, FIELD_IMGSRC, FIELD_HTML, FIELD_READ},
                        String.format("%s = ?", FIELD_URL), new String[]{newsUrl}, null, null, String.format("%s DESC limit %s", FIELD_PUBDATE, AppManager.getNewsSettings().getCountViewNews()));
                return cur;
            }
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
        }
        return null;
    }

    //получаем новость по id
    public Cursor getNewsByInd(int ID) throws SQLException {
        clearHistory(AppManager.getNewsSettings().getPeriodHistory());
        try {
            SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
            if (sqlDB != null && sqlDB.isOpen()) {
                Cursor cur = sqlDB.query(TABLE_NAME, new String[]{
                        FIELD_ID, FIELD_TITLE, FIELD_URL, FIELD_RSSDOMAIN, FIELD_PUBDATE, FIELD_DESC, FIELD_IMGSRC, FIELD_HTML, FIELD_READ},
                        String.format("%s = ?", FIELD_ID), new String[]{String.format("%s", ID)}, null, null, String.format("%s DESC limit %s", FIELD_PUBDATE, AppManager.getNewsSettings().getCountViewNews()));
                return cur;
            }
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
        }
        return null;
    }

    //удаляем все записи, коорые выше пришедшего периода
    public int clearHistory(long periodHistory) throws SQLException {
        // Removes rows whose pubdate is older than now minus periodHistory, in milliseconds.
        // Example: 86400000 removes items more than a day old.
        SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
        int result = -1;
        if (sqlDB != null && sqlDB.isOpen()) {
            String uri;
            Cursor cursorFiles = sqlDB.query(TABLE_NAME, new String[]{
                            FIELD_URL},
                    String.format("%s < ?", FIELD_PUBDATE),
                    new String[]{String.valueOf(new Date().getTime() - periodHistory)}, null, null,
                    String.format("%s DESC limit %s", FIELD_PUBDATE, AppManager.getNewsSettings().getCountViewNews()));
            while (cursorFiles != null && cursorFiles.moveToNext()) {
                uri = cursorFiles.getString(cursorFiles.getColumnIndex(FIELD_URL.trim()));
                removeNewsItem(uri);
            }
            cursorFiles.close();
            // 1 after a pass; -1 when the database is not open.
            result = 1;
        }
        return result;
    }

    //удаляем новость и файлы кеша
    public void removeNewsItem(String url) throws SQLException {

        SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
        if (sqlDB != null && sqlDB.isOpen()) {
            String urlArg = String.valueOf(url);
            // Cache entries that belong to this news url.
            Cursor cursor_src = sqlDB.rawQuery(String.format("select %s from %s where %s = ?", CacheTable.FIELD_FILE_URI, CacheTable.TABLE_NAME, CacheTable.FIELD_PARENT), new String[]{urlArg});
            while (cursor_src != null && cursor_src.moveToNext()) {
                String file_uri = cursor_src.getString(cursor_src.getColumnIndex(CacheTable.FIELD_FILE_URI.trim()));
                Cursor countFilesCursor = sqlDB.rawQuery(String.format("select count(*) from %s where %s = ?", CacheTable.TABLE_NAME, CacheTable.FIELD_FILE_URI), new String[]{String.valueOf(file_uri)});
                countFilesCursor.moveToFirst();
                int countFiles = countFilesCursor.getInt(0);
                countFilesCursor.close();
                // The count includes the current row, so 1 means no other parent uses the file and
                // it can be deleted from disk.
                if (countFiles == 1) {
                    ViewUtils.deleteFile(file_uri);
                }
                // The cache row is deleted after counting, so the count still saw it.
                sqlDB.delete(CacheTable.TABLE_NAME, String.format("%s = ? AND %s = ?", CacheTable.FIELD_PARENT, CacheTable.FIELD_FILE_URI), new String[]{urlArg, String.valueOf(file_uri)});
            }
            cursor_src.close();
            // The news row is removed last, after its cache entries.
            sqlDB.delete(NewsTable.TABLE_NAME, String.format("%s = ?", NewsTable.FIELD_URL), new String[]{urlArg});
        }
    }

    //удаляем все новости
    public void deleteAll() throws SQLException {
        SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
        if (sqlDB != null && sqlDB.isOpen()) {
            sqlDB.delete(TABLE_NAME, null, null);
            // Only cache rows whose parent type is news are removed.
            sqlDB.delete(CacheTable.TABLE_NAME, String.format("%s = '%s'", CacheTable.FIELD_TYPE_PARENT, TABLE_NAME), null);
        }
        // The cache directory is deleted even when the database is not open.
        ViewUtils.deleteRecursive(new File(WidgetProvider.CACHE_PATH));
    }

    //возвращаем время обновления
    public Date getLastUpdate() throws SQLException {
        Date result = null;
        try {
            Cursor cur = AppManager.getDatabase().getWritableDatabase().rawQuery(String.format("SELECT MAX (%s) AS \"max_date\"  FROM %s WHERE %s = '%s'", FIELD_PUBDATE.trim(), NewsTable.TABLE_NAME, FIELD_RSSDOMAIN, NetworkManager.getUri(new RSSFeedService(), false)), null);
            cur.moveToFirst();

            // No rows for this feed gives MAX null, which is reported as the current time.
            result = cur.getString(0) == null ? new Date() : new Date(Long.parseLong(cur.getString(0)));
            cur.close();
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
        }
        // Null if the query or parsing fails.
        return result;
    }

    //возвращаем параметры обновления
    protected WhereWrapper getUpdateWhere(ContentValues cv) {
        // updateOrInsert matches on url, so each news url keeps one row.
        WhereWrapper where = new WhereWrapper();
        where.setWhere(String.format("%s=?", FIELD_URL));
        where.addValue(cv.getAsString(FIELD_URL));
        return where;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }
}
