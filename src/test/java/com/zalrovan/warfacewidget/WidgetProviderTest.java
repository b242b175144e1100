/*
 * Runs the widget end to end in a Robolectric host. Each test places a widget, writes the site
 * pages it needs into the served folder, clicks widget buttons or items, and reads back list
 * adapters, toasts, notifications and started activities. Notifications and item-click handling
 * only happen once runStartedServices runs the services the app started. Timer-driven work is
 * awaited with waitFor, which polls and idles the main looper.
 */
package com.zalrovan.warfacewidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalrovan.warfacewidget.core.Database;
import com.zalrovan.warfacewidget.core.NotificationMessage;
import com.zalrovan.warfacewidget.core.settings.NewsSettings;
import com.zalrovan.warfacewidget.ui.AboutActivity;
import com.zalrovan.warfacewidget.ui.RatingActivity;
import com.zalrovan.warfacewidget.ui.YouTubeVideoPlayerActivity;
import com.zalrovan.warfacewidget.ui.configuration.ConfigurationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetProviderTest extends WidgetTestCase {

    /**
     * Returns every notification posted so far, read from the shadow of the system notification
     * manager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void firstRunCopiesTheDatabaseAndPlacingShowsTheNewsList() throws Exception {
        // The database file is a relative path and does not exist before the first placement;
        // placing the widget creates it.
        assertFalse(new File(Database.DB_NAME).exists());
        int id = placeWidget();
        assertTrue(new File(Database.DB_NAME).exists());
        // The news list is the one shown right after placement.
        assertEquals(WidgetProvider.NEWS_TYPE_LIST, WidgetProvider.getTypeCurrentService());
        assertNotNull(widgetView(id).findViewById(R.id.news_list_view));
        assertEquals(View.VISIBLE, widgetView(id).findViewById(R.id.update_button).getVisibility());
    }

    @Test
    public void refreshFetchesTheNewsShowsThemUnreadAndNotifies() throws Exception {
        int id = placeWidget();
        // The feed is written after placement, so only the refresh fetches these two items.
        page("wf.mail.ru/rss.xml", rss("First", "Second"));
        clickWidget(id, R.id.update_button);

        Adapter news = list(id, R.id.news_list_view);
        assertEquals(2, news.getCount());
        View first = item(news, 0);
        assertEquals("First", text(first, R.id.news_list_item_widget_layout_title_textview));
        // The expected date is built with the same pattern and Russian locale from the feed's
        // pubDate of item 0, 9 December 2026 10:00 +0300. This way it matches the host's time
        // zone.
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm:ss", new Locale("ru")).format(new Date("Wed, 09 Dec 2026 10:00:00 +0300")),
                text(first, R.id.news_list_item_widget_layout_date));
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_list_item_widget_layout_newsicon_imageview).getVisibility());
        // the date of the widget is the newest stored news'
        assertEquals("09.12.26", text(widgetView(id), R.id.widget_control_panel_date_TextView));
        // The completion toast is shown once the refresh succeeds.
        assertEquals(app.getString(R.string.request_complete), ShadowToast.getTextOfLatestToast());
        // the feed's parsing leaves no cursor open
        assertEquals(Collections.emptyList(), openCursors());

        // Notifications appear only after the started services run. The ticker text carries the
        // count of new items, 2, and the newest title.
        runStartedServices();
        assertEquals(1, notifications().size());
        assertEquals("Warface Новости (2)\nFirst", notifications().get(0).tickerText.toString());
    }

    @Test
    public void aNotificationTellsItsTimeOnA24HourClock() throws Exception {
        // 15:30 is parsed and must come back as 15:30, not 03:30, which shows the notification
        // uses a 24-hour pattern.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm");
        NotificationMessage message = new NotificationMessage();
        message.setDate(format.parse("15.01.20 15:30"));

        // The notification's content view is inflated into a throwaway FrameLayout so its text can
        // be read.
        View shown = message.toBaseNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals("15.01.20 15:30", text(shown, R.id.notification_layout_date));
    }

    @Test
    public void aFailedRefreshKeepsTheStoredNews() throws Exception {
        // The feed exists at placement, so one news item is stored. The feed is then deleted, so
        // the refresh fails.
        page("wf.mail.ru/rss.xml", rss("First"));
        int id = placeWidget();
        new File(site, "wf.mail.ru/rss.xml").delete();
        clickWidget(id, R.id.update_button);

        // The failed refresh reports through the restored-complete toast and keeps the one stored
        // item.
        assertEquals(app.getString(R.string.request_failed_restored_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(id, R.id.news_list_view).getCount());
    }

    @Test
    public void anUnreadableFeedIsToldAndTheListStaysEmpty() throws Exception {
        // The item has no pubDate, so the feed cannot be parsed. The failed-restore toast follows,
        // and the empty view shows the plain empty text, not the error text.
        page("wf.mail.ru/rss.xml", "<rss><channel><item><title>No date</title></item></channel></rss>");
        int id = placeWidget();

        assertEquals(app.getString(R.string.request_failed_restored_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(id, R.id.news_list_view).getCount());
        assertEquals(app.getString(R.string.emptyTextView), text(widgetView(id), R.id.emptyTextView));
    }

    @Test
    public void top100ListShowsTheLadderAndMoreInfoOpensTheRating() throws Exception {
        // Two players are served: Alpha at position 1 and Bravo at position 4 with 35% progress,
        // written into the width style.
        page(LADDER, ladder("1 Alpha 90 1 Wolves", "4 Bravo 35 4 Bears"));
        int id = placeWidget();
        clickWidget(id, R.id.widget_top100_button);

        assertEquals(WidgetProvider.TOP100_TYPE_LIST, WidgetProvider.getTypeCurrentService());
        Adapter top = list(id, R.id.clans_list_View);
        assertEquals(2, top.getCount());
        View first = item(top, 0);
        assertEquals("Alpha", text(first, R.id.widget_rank_top100_list_item_nickname));
        // The position text is hidden for position 1 but shown as "4" for the second player.
        assertEquals(View.GONE, first.findViewById(R.id.widget_rank_top100_list_item_pos).getVisibility());
        View second = item(top, 1);
        assertEquals("4", text(second, R.id.widget_rank_top100_list_item_pos));
        // The bar's progress, 35, comes from the "width: 35%" style of the ladder entry.
        assertEquals(35, ((ProgressBar) second.findViewById(R.id.widget_rank_top100_list_item_pos_progress)).getProgress());
        // The ladder was stored just now, so the control panel date is today's date in dd.MM.yy.
        assertEquals(new SimpleDateFormat("dd.MM.yy").format(new Date()), text(widgetView(id), R.id.widget_control_panel_date_TextView));

        clickWidget(id, R.id.more_ratings);
        assertEquals(RatingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void top100WithoutTheSiteShowsItsEmptyText() throws Exception {
        // No ladder page is served. The fetch finds nothing, yet the empty view shows the top-100
        // empty text, not the error text.
        int id = placeWidget();
        clickWidget(id, R.id.widget_top100_button);
        assertEquals(0, list(id, R.id.clans_list_View).getCount());
        assertEquals(app.getString(R.string.top100_empty_list_view), text(widgetView(id), R.id.clans_empty_textview));
    }

    @Test
    public void videosListShowsThumbnailsMarksUnreadNotifiesAndPlays() throws Exception {
        // The video listing has one entry: a thumbnail link to "video/1" and the title "Trailer".
        page("wf.mail.ru/download_media/video", "<div class=\"blockcontent\"><div class=\"view\"><div class=\"view-content\"><div class=\"item-list\"><ul><li>"
                + "<a class=\"imagecache\" href=\"video/1\"><img src=\"http://i.imgur.com/thumb.png\"></a>"
                + "<div class=\"views-field-title\"><span class=\"field-content\">Trailer</span></div></li></ul></div></div></div></div>");
        // The video page gives the author line with "09/12/2026 - 10:30" and the embed iframe with
        // the video id.
        page("wf.mail.ru/video/1", "<span class=\"submitted\"><div class=\"username\">Admin 09/12/2026 - 10:30</div></span>"
                + "<iframe src=\"http://www.youtube.com/embed/abcdefghijk\"></iframe>");
        // The thumbnail's bytes are the app's launcher icon, so it decodes to a real drawable.
        page("i.imgur.com/thumb.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
        int id = placeWidget();
        clickWidget(id, R.id.widget_videos_button);

        Adapter videos = list(id, R.id.videos_list_widget_layout_videos_listview);
        assertEquals(1, videos.getCount());
        View trailer = item(videos, 0);
        assertEquals("Trailer", text(trailer, R.id.videos_list_item_widget_layout_title_textview));
        // The site's "09/12/2026 - 10:30" is shown as "09 дек. 2026 10:30".
        assertEquals("09 дек. 2026 10:30", text(trailer, R.id.videos_list_item_widget_layout_pubdatee_textview));
        assertNotNull(((ImageView) trailer.findViewById(R.id.videos_list_item_widget_layout_img_imageview)).getDrawable());
        // The thumbnail is saved under VIDEOS_PATH by the file name taken from its URL.
        assertTrue(new File(WidgetProvider.VIDEOS_PATH, "thumb.png").exists());
        assertEquals(View.VISIBLE, trailer.findViewById(R.id.videos_list_item_widget_layout_newicon).getVisibility());
        // the thumbnails' progress is gone once they are fetched
        assertEquals(0, notifications().size());
        runStartedServices();
        assertEquals(1, notifications().size());

        // The item click fires the list's pending intent with the item's fill-in, which starts the
        // player.
        clickItem(id, R.id.videos_list_widget_layout_videos_listview, 0);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(YouTubeVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        YouTubeVideoPlayerActivity player = Robolectric.buildActivity(YouTubeVideoPlayerActivity.class, play).setup().get();
        // The player's WebView is the first child of view_container.
        ShadowWebView webView = shadowOf((android.webkit.WebView) ((android.view.ViewGroup) player.findViewById(R.id.view_container)).getChildAt(0));
        assertEquals("http://www.youtube.com/embed/abcdefghijk", webView.getLastLoadedUrl());

        // the player hands the click to the intent service, which marks the video read and refreshes the widget
        runStartedServices();
        // The read mark is applied through the intent service and the widget refresh. waitFor
        // polls for up to 200 × 50 ms = 10 s. It does not fail by itself, so the assert below
        // checks the outcome.
        waitFor(() -> View.GONE == item(list(id, R.id.videos_list_widget_layout_videos_listview), 0)
                .findViewById(R.id.videos_list_item_widget_layout_newicon).getVisibility());
        assertEquals(View.GONE, item(list(id, R.id.videos_list_widget_layout_videos_listview), 0)
                .findViewById(R.id.videos_list_item_widget_layout_newicon).getVisibility());
    }

    @Test
    public void serviceBarSwitchesListsAndOpensSettingsAndInfo() throws Exception {
        page("wf.mail.ru/rss.xml", rss("First"));
        int id = placeWidget();
        clickWidget(id, R.id.widget_videos_button);
        assertEquals(WidgetProvider.VIDEOS_TYPE_LIST, WidgetProvider.getTypeCurrentService());
        assertNotNull(widgetView(id).findViewById(R.id.videos_list_widget_layout_videos_listview));

        // The feed is removed, so a fetch would fail. The stored item still shows and the empty
        // view keeps the plain text, which means no failed fetch happened.
        new File(site, "wf.mail.ru/rss.xml").delete();
        clickWidget(id, R.id.widget_news_button);
        // switching shows the stored news without asking the site
        assertEquals(1, list(id, R.id.news_list_view).getCount());
        assertEquals(app.getString(R.string.emptyTextView), text(widgetView(id), R.id.emptyTextView));

        // The config button starts ConfigurationActivity and the info button starts AboutActivity.
        clickWidget(id, R.id.config_button);
        assertEquals(ConfigurationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        clickWidget(id, R.id.info_button);
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoUpdateRefreshesTheWidgetOnceThePeriodHasPassed() throws Exception {
        int id = placeWidget();
        page("wf.mail.ru/rss.xml", rss("First"));
        NewsSettings settings = AppManager.getNewsSettings();
        // The last-update timestamp is pushed 2 × 60 × 60 × 1000 = 7,200,000 ms into the past.
        long old = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
        settings.setRSSLastUpdateTimestamp(old);

        // Both conditions are waited on: the timer has rewritten the timestamp and the list holds
        // the fetched item.
        waitFor(() -> settings.getRSSLastUpdateTimestamp() != old && list(id, R.id.news_list_view).getCount() == 1);
        assertEquals(1, list(id, R.id.news_list_view).getCount());
        assertTrue(settings.getRSSLastUpdateTimestamp() > old);
    }
}
