package com.zalrovan.warfacewidget.news.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.ListViewFactory;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.NotificationMessage;
import com.zalrovan.warfacewidget.core.NotificationService;
import com.zalrovan.warfacewidget.core.Parser;
import com.zalrovan.warfacewidget.core.utils.TimeDateUtils;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.data.sql.NewsTable;
import com.zalrovan.warfacewidget.news.data.NewsItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Widget rows for the news in the selected categories. On a non-restore start it also posts a
 * notification listing the unread items.
 */
public class NewsListViewFactory extends ListViewFactory {

    public static String className = NewsListViewFactory.class.getCanonicalName();

    private ArrayList<NewsItem> listRSSItems = new ArrayList<>();

    public NewsListViewFactory(Context ctxt, Intent intent) {
        super(ctxt, intent);

        try {

            Cursor news = AppManager.getDatabase().getNewsTable().getNews(AppManager.getNewsSettings().getCategories());

            int     countOfUpdates      = 0;
            String  listOfUpdatesTitles = "";
            int     firstNotReadedItem  = -1;

            // если сервис вызвали при старте, скрываем нотификацию и message
            boolean restoreStart = intent.getExtras() != null && !intent.getExtras().getBoolean(Parser.KEY_INTENT_RESTORE);

            while (news != null && news.moveToNext()) {

                NewsItem item = new NewsItem();

                item.setTitle(news.getString(news.getColumnIndex(NewsTable.FIELD_TITLE.trim())));

                item.setPubdate(news.getLong(news.getColumnIndex(NewsTable.FIELD_PUBDATE.trim())));

                item.setRead(news.getInt(news.getColumnIndex(NewsTable.FIELD_READ.trim())));

                listRSSItems.add(item);

                if (restoreStart && !item.isRead()) {

                    ++countOfUpdates;
                    listOfUpdatesTitles += item.getTitle() + "\n";

                    // The first unread item's index in listRSSItems. It becomes the pager position
                    // the notification opens.
                    if (firstNotReadedItem < 0)
                        firstNotReadedItem = listRSSItems.size() - 1;
                }
            }

            // If the cursor is null this throws, the catch below runs, and count keeps its
            // previous value.
            count = news.getCount();
            news.close();

            // The titles are non-empty only when at least one item is unread, so
            // firstNotReadedItem is at least 0 below.
            if (restoreStart && !listOfUpdatesTitles.isEmpty()) {

                NotificationMessage nMessage = new NotificationMessage();
                nMessage.setNumber          (countOfUpdates);

                // True exactly when countOfUpdates is 1 or less. One unread item shows no expanded
                // text, and three show all three titles.
                nMessage.setBigContentText  (firstNotReadedItem >= firstNotReadedItem + countOfUpdates - 1 ?
                        null : listOfUpdatesTitles);

                nMessage.setSmallContentText(listRSSItems.get(firstNotReadedItem).getTitle());
                nMessage.setFirstUnreadedItemIndex(firstNotReadedItem);

                // заголовок контекста
                nMessage.setTitle           (
                    String.format("%s %s",
                        AppManager.getContext().getResources().getString(R.string.project_name),
                        AppManager.getContext().getResources().getString(R.string.news_activity_title)));

                nMessage.setTickerTitle     (String.format("%s (%s)\n%s",
                        nMessage.getTitle(), countOfUpdates, nMessage.getSmallContentText()));

                nMessage.setSmallIcon       (BitmapFactory.decodeResource(
                        AppManager.getContext().getResources(), R.drawable.widget_service_news_icon));

                Intent notifyIntent = new Intent(AppManager.getContext(), NewsActivity.class);
                // Starting an activity from a non-activity context needs NEW_TASK. CLEAR_TASK
                // replaces any existing task, so the reader opens fresh.
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                notifyIntent.putExtra(POS_INTENT_KEY, nMessage.getFirstUnreadedItemIndex());
                notifyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        (intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)));

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras with the latest.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        AppManager.getContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                nMessage.setIntent(pendingIntent);

                // The copy keeps the caller's extras, such as the widget id, for the service.
                final Intent intentNotif = new Intent(intent);
                intentNotif.setClass(AppManager.getContext(), NotificationService.class);
                intentNotif.putExtra(NotificationService.KEY_NOTIF_MESSAGE, nMessage);
                AppManager.getContext().startService(intentNotif);
            }

            LogManager.LogV(className, LogManager.getExecuteMethodName(),
                            news == null ? news == null : news.toString(),
                            ctxt == null ? ctxt == null : ctxt.toString(), count);
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = null;

        try {
            row = new RemoteViews(context.getPackageName(), R.layout.news_list_item_widget_layout);

            LogManager.LogV(className, LogManager.getExecuteMethodName(), position, count);

            // The position indexes the list built in the constructor. An out-of-range position is
            // caught and the row becomes null.
            NewsItem RSSItem = listRSSItems.get(position);

            if (RSSItem != null) {
                row.setTextViewText(R.id.news_list_item_widget_layout_title_textview,
                        Html.fromHtml(RSSItem.getTitle()));

                row.setTextViewText(R.id.news_list_item_widget_layout_date,
                        Html.fromHtml(TimeDateUtils.getDateStringFromNormalTimestamp(
                            RSSItem.getPubdate(),
                            "dd MMM yyyy HH:mm:ss",
                            new Locale(AppManager.getLocaleManager().getCurrentServerLang()))));

                row.setViewVisibility(R.id.news_list_item_widget_layout_newsicon_imageview, RSSItem.isRead() ? View.GONE : View.VISIBLE);

                // здесь записываем позицию кликабельного элемента и идентификатор
                Intent i = new Intent();
                // Merged into the row's click template. NewsActivity reads POS_INTENT_KEY to open
                // the matching page.
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, (intent.getIntExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, -1)));
                i.putExtra(POS_INTENT_KEY, position);

                row.setOnClickFillInIntent(R.id.news_list_item_widget_layout, i);
            }

            return row;
        }  catch (NumberFormatException e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));

        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }

        return null;
    }
}
