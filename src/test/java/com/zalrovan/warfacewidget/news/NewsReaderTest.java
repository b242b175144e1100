/*
 * Tests the news reader activity in a Robolectric host, opened from a widget item click the way a
 * launcher does it. The tests cover paging and read marks, the share and rate menu items, RSS
 * mode, page fetching and caching, failures of the site and of image downloads, and how links in a
 * page are routed. openReader serves the feed, places the widget, clicks an item and builds
 * NewsActivity from the started intent. servePage provides the page, its image and the video
 * thumbnail. read and storedHtml query the news table directly.
 */
package com.zalrovan.warfacewidget.news;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.ShadowPackageMonitor;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.WidgetTestCase;
import com.zalrovan.warfacewidget.core.utils.FileLoadingListener;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.news.ui.NewsActivity;
import com.zalrovan.warfacewidget.news.ui.NewsListViewFactory;
import com.zalrovan.warfacewidget.news.ui.NewsPage;
import com.zalrovan.warfacewidget.stubs.SiteServer;
import com.zalrovan.warfacewidget.ui.YouTubeVideoPlayerActivity;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadowed package monitor lets the options menu's share provider register in the host.
 */
@Config(shadows = ShadowPackageMonitor.class)
public class NewsReaderTest extends WidgetTestCase {
    /**
     * The page template puts a header, an h1 and a .meta block around the body paragraph (%s),
     * with one relative image and one embedded video. The cleaning step is expected to drop all
     * three.
     */
    private static final String PAGE = "<html><body><div id=\"header\">menu</div><div id=\"block_center\"><h1>out</h1><div class=\"blockcontent\">"
            + "<div class=\"meta\">meta</div><p>%s</p><img src=\"/images/pic.png\"><iframe src=\"http://www.youtube.com/embed/abcdefghijk\"></iframe>"
            + "</div></div></body></html>";

    /**
     * Set by openReader and used later to read the widget's list.
     */
    private int widget;

    /** The widget shows the feed, a click on its item opens the reader as the launcher does. */
    private ActivityController<NewsActivity> openReader(int position, String... titles) throws Exception {
        // The feed is written before placement, so the placed widget already lists these titles.
        page("wf.mail.ru/rss.xml", rss(titles));
        widget = placeWidget();
        clickItem(widget, R.id.news_list_view, position);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, intent).setup();
        // Idling delivers the reader's posted task results, so the tests see the first page
        // loaded.
        idle();
        return controller;
    }

    private static int read(String url) {
        Cursor cursor = AppManager.getDatabase().getNewsTable().getNewsByUrl(url);
        // -1 lets tests tell a news item removed from the table apart from an unread one (0).
        return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("read")) : -1;
    }

    private static String storedHtml(String url) {
        Cursor cursor = AppManager.getDatabase().getNewsTable().getNewsByUrl(url);
        // Returns null when the news has no row.
        return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("html")) : null;
    }

    private static WebView webView(NewsActivity activity) {
        // Only the pager's first child page is searched. Returns null when it holds no WebView.
        ViewGroup page = (ViewGroup) ((ViewPager) activity.findViewById(R.id.news_activity_pager_ViewPager)).getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof WebView) {
                return (WebView) page.getChildAt(i);
            }
        }
        return null;
    }

    private void servePage(String text) throws Exception {
        // Only news 1 gets a page. Its image uses the launcher icon's bytes and the video
        // thumbnail another drawable, so both decode.
        page("wf.mail.ru/news/1", String.format(PAGE, text));
        page("wf.mail.ru/images/pic.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
        page("img.youtube.com/vi/abcdefghijk/0.jpg", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_thumbs_up.png")));
    }

    @Test
    public void readerOpensAtTheClickedNewsPagesMarksReadSharesRatesAndRefreshesTheWidget() throws Exception {
        // RSS mode is used, so pages come from the feed and the site is never asked.
        AppManager.getNewsSettings().setDisplayNewsFromSite(false);
        // Position 1 is "Second", the feed's news/2.
        ActivityController<NewsActivity> controller = openReader(1, "First", "Second");
        NewsActivity activity = controller.get();

        assertEquals("2 / 2", ((android.widget.TextView) activity.findViewById(R.id.news_activity_pageIndicator_TextView)).getText().toString());
        // Only the page that was opened is marked read. News 1 stays unread until the pager moves
        // to it.
        assertEquals(1, read("http://wf.mail.ru/news/2"));
        assertEquals(0, read("http://wf.mail.ru/news/1"));
        ((ViewPager) activity.findViewById(R.id.news_activity_pager_ViewPager)).setCurrentItem(0);
        idle();
        assertEquals("1 / 2", ((android.widget.TextView) activity.findViewById(R.id.news_activity_pageIndicator_TextView)).getText().toString());
        assertEquals(1, read("http://wf.mail.ru/news/1"));

        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The share intent is read from the chooser model stored under the menu's history file
        // name. It describes the current page, news 1, and ends with its URL.
        Object shareModel = ReflectionHelpers.callStaticMethod(Class.forName("android.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, activity), ClassParameter.from(String.class, "newsactivity_share.xml"));
        String shared = ((Intent) ReflectionHelpers.callInstanceMethod(shareModel, "getIntent")).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("First\n") && shared.contains("2026") && shared.endsWith("http://wf.mail.ru/news/1"));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_rate));
        // The rate item opens the store's details link for the app's package.
        assertEquals("market://details?id=com.zalrovan.warfacewidget", shadowOf(activity).getNextStartedActivity().getDataString());

        // Destroying the reader refreshes the widget, so news 1, now read, loses its unread icon.
        controller.pause().stop().destroy();
        idle();
        View first = item(list(widget, R.id.news_list_view), 0);
        assertEquals(View.GONE, first.findViewById(R.id.news_list_item_widget_layout_newsicon_imageview).getVisibility());
    }

    @Test
    public void rssModeShowsTitleDateAndDescription() throws Exception {
        AppManager.getNewsSettings().setDisplayNewsFromSite(false);
        View page = openReader(0, "First").get().findViewById(R.id.news_page_rss_view);

        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("First", ((android.widget.TextView) page.findViewById(R.id.news_page_rss_title_text)).getText().toString());
        assertEquals("Text 1", ((android.widget.TextView) page.findViewById(R.id.news_page_rss_text)).getText().toString());
        // The date starts with "09" because the feed helper dates item 0 on the 9th.
        assertTrue(((android.widget.TextView) page.findViewById(R.id.news_page_rss_date)).getText().toString().startsWith("09 "));
        // looking up the header image in the cache leaves no cursor open
        assertEquals(Collections.emptyList(), openCursors());
    }

    @Test
    public void theReaderClosesWhenNoNewsIsStored() throws Exception {
        // No feed is served, so no news is stored. The reader shows the failed-restore toast and
        // finishes itself.
        placeWidget();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class,
                new Intent(app, NewsActivity.class).putExtra(NewsListViewFactory.POS_INTENT_KEY, 0)).setup().get();

        assertEquals(app.getString(R.string.request_failed_restored_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewsGoneFromTheStoreBeforeItsPageIsMadeIsDownloaded() throws Exception {
        servePage("Fresh");
        page("wf.mail.ru/rss.xml", rss("First"));
        widget = placeWidget();
        clickItem(widget, R.id.news_list_view, 0);
        // The activity is only created here. The news rows are then deleted before start, so the
        // page finds nothing stored and downloads the served page.
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, shadowOf(app).getNextStartedActivity()).create();
        AppManager.getDatabase().getWritableDatabase().delete("news", null, null);

        NewsActivity activity = controller.start().resume().visible().get();
        idle();
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(webView(activity)).getLastLoadDataWithBaseURL();
        assertTrue(shown != null && shown.data.contains("Fresh"));
    }

    @Test
    public void aFailingSiteOnUpdateShowsTheStoredPageAgain() throws Exception {
        servePage("Fresh");
        WebView webView = webView(openReader(0, "First").get());
        ShadowWebView.LoadDataWithBaseURL stored = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The served site fails every request from here on. The stored page must then be shown
        // again.
        SiteServer.failure = 503;

        ((View) webView.getParent()).findViewById(R.id.news_page_update_button).performClick();
        idle();
        assertEquals(app.getString(R.string.request_failed_restored_complete), ShadowToast.getTextOfLatestToast());
        // A new load happens, not the earlier call left in place, and it shows the stored "Fresh"
        // page.
        assertNotSame(stored, shadowOf(webView).getLastLoadDataWithBaseURL());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Fresh"));
    }

    @Test
    public void aFailedImageDownloadIsToldOnceAndLeavesNoFile() throws Exception {
        // a header image that neither the cache nor the site has
        final List<String> told = new ArrayList<>();
        // The image exists neither in the cache nor on the site. The listener must get exactly one
        // failure call and no completion.
        ViewUtils.downloadFile("http://wf.mail.ru/news/1", "news", "http://wf.mail.ru/images/gone.png", WidgetProvider.RSSITEMLOGO_PATH, 2, true,
                new FileLoadingListener() {
                    @Override
                    public void onLoadingFailed(String url) {
                        told.add("failed " + url);
                    }

                    @Override
                    public void onLoadingComplete(String uri) {
                        told.add("complete " + uri);
                    }
                });
        idle();
        assertEquals(Collections.singletonList("failed http://wf.mail.ru/images/gone.png"), told);

        // an image whose connection breaks off after its first bytes
        final ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = broken.accept()) {
                socket.getInputStream().read(new byte[4096]);
                // One 5-byte chunk is sent without the terminating zero-length chunk, then the
                // socket closes, so reading the body ends early.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nabcde\r\n".getBytes("US-ASCII"));
            } catch (IOException ignored) {
            }
        }).start();
        File file = new File(WidgetProvider.NEWS_PATH, "images/cut.png");
        try {
            ViewUtils.downloadFile("http://localhost:" + broken.getLocalPort() + "/images/cut.png", file.getPath(), false);
            // Reached only if downloadFile returns without an IOException.
            fail();
        } catch (IOException expected) {
        } finally {
            broken.close();
        }
        // The partial file must not be left behind after the broken download.
        assertFalse(file.exists());
    }

    @Test
    public void sitePageIsCleanedCachedWithItsImagesStoredAndMarkedReadWhenShown() throws Exception {
        servePage("Fresh");
        NewsActivity activity = openReader(0, "First").get();
        WebView webView = webView(activity);

        String shown = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The header, the .meta block and the h1 are gone, but the body text stays.
        assertFalse(shown.contains("menu") || shown.contains("meta") || shown.contains("<h1>"));
        assertTrue(shown.contains("Fresh"));
        // The image is saved under NEWS_PATH and the shown HTML points to it with a local file
        // URI.
        assertTrue(new File(WidgetProvider.NEWS_PATH, "images/pic.png").exists());
        assertTrue(shown.contains("file://" + WidgetProvider.NEWS_PATH));
        // the embedded video became its thumbnail, a link to the video
        assertEquals("http://www.youtube.com/watch?v=abcdefghijk", Jsoup.parse(shown).select("a.video-link").attr("href"));
        // The video thumbnail is also served from the local NEWS_PATH copy.
        assertTrue(Jsoup.parse(shown).select("img.video-prev").attr("src").startsWith("file://" + WidgetProvider.NEWS_PATH));
        // The cached HTML is exactly what was shown.
        assertEquals(shown, storedHtml("http://wf.mail.ru/news/1"));

        // The read mark is set only when the WebView reports the page finished.
        assertEquals(0, read("http://wf.mail.ru/news/1"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        assertEquals(1, read("http://wf.mail.ru/news/1"));
    }

    @Test
    public void storedPageIsShownUntilTheUpdateButtonFetchesItAnew() throws Exception {
        servePage("Fresh");
        ActivityController<NewsActivity> first = openReader(0, "First");
        // The first reader is destroyed before the site's page changes to "Changed".
        first.pause().stop().destroy();
        servePage("Changed");

        // A new reader with the same intent shows the cached "Fresh" page, not the changed site.
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, first.getIntent()).setup().get();
        WebView webView = webView(activity);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Fresh"));

        ((View) webView.getParent()).findViewById(R.id.news_page_update_button).performClick();
        idle();
        // The update button fetches "Changed", shows it and overwrites the cache.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Changed"));
        assertTrue(storedHtml("http://wf.mail.ru/news/1").contains("Changed"));
    }

    @Test
    public void newsGoneFromTheSiteIsRemovedAndTheNotFoundPageShown() throws Exception {
        // No news page is served, so the site lookup fails. The reader loads the bundled 404
        // asset, shows the removed toast and deletes the row, which read then reports as -1.
        NewsActivity activity = openReader(0, "First").get();

        assertEquals(NewsPage.FILE_ANDROID_ASSET_NEWS_404_HTML, shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.not_found_current_news_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, read("http://wf.mail.ru/news/1"));
        // The bundled 404 asset exists and is not empty.
        assertTrue(app.getAssets().open("news/404.html").read() > 0);
    }

    @Test
    public void linksOfANewsPageOpenTheirPlayers() throws Exception {
        servePage("Fresh");
        NewsActivity activity = openReader(0, "First").get();
        WebView webView = webView(activity);

        // A video watch link starts the video player activity with the video id as its extra.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.youtube.com/watch?v=abcdefghijk");
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubeVideoPlayerActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("abcdefghijk", youtube.getStringExtra(YouTubeVideoPlayerActivity.KEY_INTENT_ID));

        // no app shows twitch.tv: the reader says so
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.twitch.tv/warface");
        assertEquals(app.getString(R.string.news_page_failed_twitchtv), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A resolver is registered for that link, so the same click now starts a chooser with the
        // streaming site's title.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "tv.twitch";
        viewer.activityInfo.name = "tv.twitch.Player";
        Intent twitchLink = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://www.twitch.tv/warface"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(twitchLink, viewer);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.twitch.tv/warface");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.news_page_open_with_twitchtv), chooser.getStringExtra(Intent.EXTRA_TITLE));

        // Any other link starts a generic chooser wrapping a VIEW intent for that URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/page");
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getString(R.string.news_page_choose), chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("http://example.org/page", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
