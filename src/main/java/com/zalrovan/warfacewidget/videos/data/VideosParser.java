package com.zalrovan.warfacewidget.videos.data;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v4.app.NotificationCompat;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.Parser;
import com.zalrovan.warfacewidget.core.connection.NetworkManager;
import com.zalrovan.warfacewidget.core.utils.TimeDateUtils;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.data.sql.VideosTable;
import com.zalrovan.warfacewidget.ui.YouTubeVideoPlayerActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VideosParser extends Parser {
    public static final String className = VideosParser.class.getCanonicalName();
    public static final String FORMAT_DATE = "dd/MM/yyyy - HH:mm";
    public static final String PATTERN_DATE = "[0-3]\\d/[01]\\d/\\d{4} - ([01]?[0-9]|2[0-3]):[0-5][0-9]";

    public VideosParser(boolean restoreKey) {
        super(restoreKey);
    }

    public VideosParser() {}

    @Override
    public int saveData(String url) throws Exception {
        try {
            if (isRestoreKey() && AppManager.getDatabase().getVideosTable().getCount() > 0) {
                LogManager.LogV(className, LogManager.getExecuteMethodName(), "generate restore");
                throw new Exception(WidgetProvider.RESTORE_ACTION);
            }

            LogManager.LogVA(className, url);
            setRestoreKey(false);

            doc = Jsoup.parse(NetworkManager.getResponseInputStream(url), "UTF-8", "");
            parseXML(doc, -1);
            stateRequest = REQUEST_COMPLETED;
            LogManager.LogV(className, LogManager.getExecuteMethodName(), url);
        } catch (SocketTimeoutException e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), "timeout", url);
            e.printStackTrace();
            restore(REQUEST_FAILED | LIST_RESTORED, REQUEST_FAILED | LIST_RESTORED);
        } catch (IOException e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), url, e.getMessage());
            e.printStackTrace();
            restore(REQUEST_FAILED | LIST_RESTORED, REQUEST_FAILED);
        } catch (SQLException e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), url, e.getMessage());
            e.printStackTrace();
            stateRequest = DB_INVALID;
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), url, e.getLocalizedMessage());
            if (WidgetProvider.RESTORE_ACTION.equals(e.getMessage())) {
                restore(LIST_RESTORED, REQUEST_FAILED);
            } else {
                stateRequest = REQUEST_FAILED;
                e.printStackTrace();
            }
        }

        return stateRequest;
    }

    @Override
    protected void restore(int complete, int failed) throws Exception {
        try {
            if ((AppManager.getDatabase().getVideosTable().getCount() == -1))
                throw new Exception(String.format("%s", LogManager.getExecuteMethodName() + " - DB empty"));

            stateRequest = complete;
            LogManager.LogV(className, LogManager.getExecuteMethodName());
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SQLException(String.format("%s - error = %s", LogManager.getExecuteMethodName(), e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            stateRequest = failed;
            throw new Exception(String.format("%s - error = %s", LogManager.getExecuteMethodName(), e.getMessage()));
        }
    }

    /**
     *
     * @param doc Document
     * @param limit limit of items
     * @return ArrayList of items
     * @throws Exception inside try-catch
     */
    @Override
    public ArrayList<VideosItem> parseXML(Document doc, int limit) throws Exception {
        try {
            final Elements listItems = doc.select("div.blockcontent div.view div.view-content div.item-list li");
            LogManager.LogVA(className, listItems.size());
            final ArrayList<VideosItem> videosList = new ArrayList<>();
            final NotificationManager mNotifyManager = (NotificationManager) AppManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppManager.getContext());
            mBuilder
                    .setContentTitle(AppManager.getContext().getString(R.string.videos_thumbnails_download))
                    .setContentText(AppManager.getContext().getString(R.string.in_progress))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setOngoing(true);

            int index = 0, size;
            if (limit >= 0) {
                size = limit;
            } else {
                size = listItems.size();
            }

            for (Element item : listItems) {
                videosList.add(getItem(item));
                ++index;
                mBuilder.setProgress(100, index * 100 / size, false);
                mNotifyManager.notify(0, mBuilder.build());
                if (limit >= 0 && index == limit) {
                    break;
                }
            }
            mNotifyManager.cancel(0);

            return videosList;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SQLException(String.format("%s - doc = %s; error = %s", LogManager.getExecuteMethodName(),
                    doc == null ? doc == null : doc.toString().substring(0, Math.min(doc.toString().length(), 200)), e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            stateRequest = XML_INVALID;
            throw new Exception(String.format("%s - doc = %s; error = %s", LogManager.getExecuteMethodName(),
                    doc == null ? doc == null : doc.toString().substring(0, Math.min(doc.toString().length(), 200)), e.getMessage()));
        }
    }

    /**
     * Get item from an Element, from the database if already stored, otherwise from the video page
     *
     * @param elem Element
     * @return VideosItem, or null on error
     * @throws Exception inside try-catch
     */
    @Override
    protected VideosItem getItem(Element elem) throws Exception {
        VideosItem item = new VideosItem();
        try {
            item.setTitle(elem.select("div.views-field-title span.field-content").first().text());
            item.setUrl(ViewUtils.fixUrlString("http://wf.mail.ru/" + elem.select("a.imagecache").first().attr("href")));

            final String url = item.getUrl();

            final Cursor videosItemCursor = AppManager.getDatabase().getVideosTable().getVideosByUrl(url);

            if (!videosItemCursor.moveToFirst()) {
                LogManager.LogVA(className, url);
                final VideosItem videoItemFromPage = parseVideoPage(Jsoup.parse(NetworkManager.getResponseInputStream(url), "UTF-8", ""));
                item.setImgSrc(ViewUtils.getSourcePath(elem.select("img").first().attr("src"), WidgetProvider.VIDEOS_PATH, ViewUtils.TYPE_MEDIA, true));
                item.setVideoUrl(videoItemFromPage.getVideoUrl());
                item.setPubdate(videoItemFromPage.getPubdate());
                item.setRead(false);
                final ContentValues dataToInsert = new ContentValues();
                dataToInsert.put(VideosTable.FIELD_TITLE, item.getTitle());
                dataToInsert.put(VideosTable.FIELD_URL, url);
                dataToInsert.put(VideosTable.FIELD_IMGSRC, item.getImgSrc());
                dataToInsert.put(VideosTable.FIELD_VIDEO_URL, item.getVideoUrl());
                dataToInsert.put(VideosTable.FIELD_PUBDATE, item.getPubdate());
                dataToInsert.put(VideosTable.FIELD_READ, false);
                AppManager.getDatabase().getVideosTable().updateOrInsert(dataToInsert);
            } else {
                item.setImgSrc(videosItemCursor.getString(videosItemCursor.getColumnIndex(VideosTable.FIELD_IMGSRC.trim())));
                item.setVideoUrl(videosItemCursor.getString(videosItemCursor.getColumnIndex(VideosTable.FIELD_VIDEO_URL.trim())));
                item.setPubdate(videosItemCursor.getLong(videosItemCursor.getColumnIndex(VideosTable.FIELD_PUBDATE.trim())));
                item.setRead(videosItemCursor.getInt(videosItemCursor.getColumnIndex(VideosTable.FIELD_READ.trim())));
            }
            videosItemCursor.close();

            LogManager.LogVA(className, item);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.LogEA(className, item, e.getLocalizedMessage());
            item = null;
        }

        return item;
    }

    private VideosItem parseVideoPage(Element elem) throws Exception {
        VideosItem item = new VideosItem();
        item.setPubdate(TimeDateUtils.getTimestampFromString(FORMAT_DATE, PATTERN_DATE, elem.select("span.submitted div.username").first().text()));
        item.setVideoUrl(YouTubeVideoPlayerActivity.getYoutubeID(elem.select("object, iframe").first(), true));
        return item;
    }

    @Override
    public Object parseXML(JSONObject doc, int limit) throws Exception {
        // do nothing
        return null;
    }
}
