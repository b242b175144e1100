package com.zalrovan.warfacewidget.data.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.videos.data.VideosItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * Cached video entries; url is the key used to match rows on update.
 */
public class VideosTable extends BasicTable {

    public static String className = VideosTable.class.getCanonicalName();
    public static final String TABLE_NAME = "videos";
/* Attributes */

    public static final String FIELD_ID = "id ";
    public static final String FIELD_TITLE = "title ";
    public static final String FIELD_IMGSRC = "imgsrc ";
    public static final String FIELD_PUBDATE = "pubdate ";
    public static final String FIELD_URL = "url ";
    public static final String FIELD_HTML = "html ";
    public static final String FIELD_READ = "read ";
    public static final String FIELD_VIDEO_URL = "video_url ";

    public String createTableStr() {
        LogManager.LogV(className, "createTable");

        final String FIELD_ID_TYPE = "integer primary key autoincrement not null";
        final String FIELD_TITLE_TYPE = "text";
        final String FIELD_IMGSRC_TYPE = "text";
        final String FIELD_PUBDATE_TYPE = "integer";
        final String FIELD_URL_TYPE = "text";
        final String FIELD_HTML_TYPE = "text";
        // SQLite keeps BOOLEAN as an integer, so the flag is read back with getInt.
        final String FIELD_READ_TYPE = "BOOLEAN";
        final String FIELD_VIDEO_URL_TYPE = "text";

        // field names already end with a space, so appending the type gives "name type"
        return AppManager.getDatabase().createTableStr(TABLE_NAME, FIELD_ID + FIELD_ID_TYPE
                , FIELD_URL + FIELD_URL_TYPE
                , FIELD_HTML + FIELD_HTML_TYPE
                , FIELD_TITLE + FIELD_TITLE_TYPE
                , FIELD_PUBDATE + FIELD_PUBDATE_TYPE
                , FIELD_IMGSRC + FIELD_IMGSRC_TYPE
                , FIELD_READ + FIELD_READ_TYPE
                , FIELD_VIDEO_URL + FIELD_VIDEO_URL_TYPE
        );
    }

    public Cursor getVideosByUrl(String url) throws SQLException {

        try {
            SQLiteDatabase database = AppManager.getDatabase().getWritableDatabase();

            if (database != null && database.isOpen()) {
                // "limit 70" is appended to the orderBy text so it follows ORDER BY, giving at
                // most 70 rows for this url, newest pubdate first.
                return database.query(
                        TABLE_NAME,
                        new String[]{
                                FIELD_TITLE,
                                FIELD_URL,
                                FIELD_PUBDATE,
                                FIELD_IMGSRC,
                                FIELD_READ,
                                FIELD_VIDEO_URL},
                        String.format("%s = ?", FIELD_URL),
                        new String[]{url},
                        null,
                        null,
                        String.format("%s DESC limit %s", FIELD_PUBDATE, 70));
            }
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }

        return null;
    }

    public Cursor getVideos() throws SQLException {

        try {
            SQLiteDatabase database = AppManager.getDatabase().getWritableDatabase();

            if (database != null && database.isOpen()) {
                // Same columns, order and limit as getVideosByUrl, but across all urls; null when
                // the database is closed or the query fails.
                return database.query(
                        TABLE_NAME,
                        new String[]{
                                FIELD_TITLE,
                                FIELD_URL,
                                FIELD_PUBDATE,
                                FIELD_IMGSRC,
                                FIELD_READ,
                                FIELD_VIDEO_URL},
                        null,
                        null,
                        null,
                        null,
                        String.format("%s DESC limit %s", FIELD_PUBDATE, 70));
            }
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }

        return null;
    }

    public Date getLastUpdate() throws SQLException {
        Date lastUpdate = null;
        try {
            // MAX over no rows still yields one NULL row; reading it as a string lets that NULL be
            // detected.
            String sql = String.format("SELECT MAX (%s) AS \"max_date\"  FROM %s", FIELD_PUBDATE.trim(), TABLE_NAME);
            SQLiteDatabase database = AppManager.getDatabase().getWritableDatabase();
            Cursor mCount = database.rawQuery(sql, null);
            mCount.moveToFirst();
            String maxDate = mCount.getString(0);
            mCount.close();

            // An empty table reports the current time as the last update.
            if (maxDate == null)
                maxDate = "" + (new Date().getTime());

            // pubdate is read as milliseconds since the epoch, which is the unit java.util.Date
            // expects.
            long maxDateMillis = Long.parseLong(maxDate);
            lastUpdate = new Date(maxDateMillis);
        } catch (Exception e) {
            // Any query or parse failure is logged and null is returned.
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }

        return lastUpdate;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected WhereWrapper getUpdateWhere(ContentValues cv) {
        WhereWrapper where = new WhereWrapper();
        // ContentValues must contain url; the row with that url is the one updated.
        String whereStr = String.format("%s=?", FIELD_URL);
        where.setWhere(whereStr);
        where.addValue(cv.getAsString(FIELD_URL));

        return where;
    }

    public ArrayList<VideosItem> getVideosList(){
        Cursor cursor =  AppManager.getDatabase().getVideosTable().getVideos();
        ArrayList<VideosItem> listVideosItems = new ArrayList<>();
        // A null cursor, from a closed database or failed query, yields an empty list.
        while (cursor != null && cursor.moveToNext()) {
            VideosItem videosItem = new VideosItem();
            videosItem.setTitle(cursor.getString(cursor.getColumnIndex(FIELD_TITLE.trim())));
            videosItem.setPubdate(cursor.getLong(cursor.getColumnIndex(FIELD_PUBDATE.trim())));
            videosItem.setImgSrc(cursor.getString(cursor.getColumnIndex(FIELD_IMGSRC.trim())));
            videosItem.setUrl(cursor.getString(cursor.getColumnIndex(FIELD_URL.trim())));
            videosItem.setVideoUrl(cursor.getString(cursor.getColumnIndex(FIELD_VIDEO_URL.trim())));
            videosItem.setRead(cursor.getInt(cursor.getColumnIndex(FIELD_READ.trim())));

            listVideosItems.add(videosItem);
        }
        if (cursor != null) cursor.close();

        return  listVideosItems;
    }
}
