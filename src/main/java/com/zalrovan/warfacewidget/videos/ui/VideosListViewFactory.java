package com.zalrovan.warfacewidget.videos.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.IntentService;
import com.zalrovan.warfacewidget.core.ListViewFactory;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.NotificationMessage;
import com.zalrovan.warfacewidget.core.NotificationService;
import com.zalrovan.warfacewidget.core.Parser;
import com.zalrovan.warfacewidget.core.utils.TimeDateUtils;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.data.sql.VideosTable;
import com.zalrovan.warfacewidget.ui.YouTubeVideoPlayerActivity;
import com.zalrovan.warfacewidget.videos.data.VideosItem;

import java.util.ArrayList;
import java.util.Locale;

public class VideosListViewFactory extends ListViewFactory {
    public static String className = VideosListViewFactory.class.getCanonicalName();

    private ArrayList<VideosItem> listVideosItems = new ArrayList<>();

    public VideosListViewFactory(Context ctxt, Intent intent) {
        super(ctxt, intent);

        try {
            listVideosItems = AppManager.getDatabase().getVideosTable().getVideosList();
            count = listVideosItems.size();

            //raise NotificationService if database updated
            boolean checkRestore = intent.getExtras() != null && !intent.getExtras().getBoolean(Parser.KEY_INTENT_RESTORE);
            String bigContentText = "";
            int number = 0;
            int firstUnreadedItemIndex = -1;
            for (int i = 0; i < listVideosItems.size(); i++) {
                VideosItem item = listVideosItems.get(i);
                if (!checkRestore) {
                    break;
                }

                if (!item.isRead()) {
                    ++number;
                    bigContentText += item.getTitle() + "\n";
                    if (firstUnreadedItemIndex < 0) {
                        firstUnreadedItemIndex = i;
                    }
                }
            }
            if (checkRestore && !bigContentText.isEmpty()) {
                VideosItem item = listVideosItems.get(firstUnreadedItemIndex);
                NotificationMessage message = new NotificationMessage();
                message.setNumber(number);
                message.setBigContentText(firstUnreadedItemIndex < (firstUnreadedItemIndex + number - 1) ? bigContentText : null);
                message.setSmallContentText(item.getTitle());
                message.setImage(ViewUtils.scaleImage(item.getImgSrc(), 150));
                message.setFirstUnreadedItemIndex(firstUnreadedItemIndex);
                message.setTitle(String.format("%s %s", AppManager.getContext().getResources().getString(R.string.project_name),
                        AppManager.getContext().getResources().getString(R.string.youtube_video_player_title)));
                message.setTickerTitle(String.format("%s (%s)\n%s", message.getTitle(), number, message.getSmallContentText()));
                message.setSmallIcon(BitmapFactory.decodeResource(AppManager.getContext().getResources(), R.drawable.widget_service_videos_icon));
                Intent i = new Intent(AppManager.getContext(), YouTubeVideoPlayerActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra(YouTubeVideoPlayerActivity.KEY_INTENT_ID, item.getVideoUrl());
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
                i.putExtra(IntentService.KEY_INTENTSERVICE, IntentService.UPDATE_VIDEOS_READ);
                i.putExtra(VideosTable.FIELD_URL, item.getUrl());
                i.putExtra(VideosTable.FIELD_READ, true);
                PendingIntent pendingIntent = PendingIntent.getActivity(AppManager.getContext(), 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                message.setIntent(pendingIntent);
                Intent intentNotif = new Intent(intent);
                intentNotif.setClass(AppManager.getContext(), NotificationService.class);
                intentNotif.putExtra(NotificationService.KEY_NOTIF_MESSAGE, message);
                AppManager.getContext().startService(intentNotif);
            }
            LogManager.LogV(className, LogManager.getExecuteMethodName(), listVideosItems, ctxt == null ? ctxt == null : ctxt.toString(), count);

        } catch (Exception e) {
            LogManager.LogEA(className, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        try {
            final VideosItem videosItem = listVideosItems.get(position);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.videos_list_item_widget_layout);
            if (videosItem != null) {
                remoteViews.setTextViewText(R.id.videos_list_item_widget_layout_title_textview, Html.fromHtml(videosItem.getTitle()));
                remoteViews.setTextViewText(R.id.videos_list_item_widget_layout_pubdatee_textview, TimeDateUtils.getDateStringFromNormalTimestamp(
                        videosItem.getPubdate(), "dd MMM yyyy HH:mm", new Locale(AppManager.getLocaleManager().getCurrentUILangId())));
                remoteViews.setImageViewBitmap(R.id.videos_list_item_widget_layout_img_imageview,
                        ViewUtils.scaleImage(videosItem.getImgSrc(), 100));
                remoteViews.setViewVisibility(R.id.videos_list_item_widget_layout_newicon, videosItem.isRead() ? View.GONE : View.VISIBLE);

                Intent i = new Intent();
                i.putExtra(YouTubeVideoPlayerActivity.KEY_INTENT_ID, videosItem.getVideoUrl());
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
                i.putExtra(IntentService.KEY_INTENTSERVICE, IntentService.UPDATE_VIDEOS_READ);
                i.putExtra(VideosTable.FIELD_URL, videosItem.getUrl());
                i.putExtra(VideosTable.FIELD_READ, true);
                remoteViews.setOnClickFillInIntent(R.id.videos_list_item_widget_layout, i);
            }

            return remoteViews;
        } catch (NumberFormatException e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
        }

        return null;
    }
}
