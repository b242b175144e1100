/*
 * Tests of the widget's wiki mode. Each test places a widget, presses its wiki button and checks
 * what follows: the grid built from the links of the main page's content block, the page that
 * opens from a grid item and the copy of it kept in the database, and the toast and text shown
 * when fetching or reading fails. The pages are set up with page() before the click. Deleting
 * their files afterwards makes later fetches fail, so the stored copies must be used.
 */
package com.zalrovan.warfacewidget.wiki;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.WidgetTestCase;
import com.zalrovan.warfacewidget.wiki.ui.WikiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WikiTest extends WidgetTestCase {
    /**
     * The site page with no scheme, as host then path, in the form that page() and the site folder
     * take.
     */
    private static final String WIKI = "wf.mail.ru/wiki/index.html";

    /**
     * Returns the widget id so that the caller can read the widget's grid and views.
     */
    private int showWiki() {
        int id = placeWidget();
        clickWidget(id, R.id.widget_wiki_button);
        return id;
    }

    private static String storedHtml(int position) {
        // Wiki rows are indexed from 1, so grid position 0 is row 1.
        Cursor cursor = AppManager.getDatabase().getWikiTable().getWikiHtmlByInd(position + 1);
        // A new cursor sits before its first row, so it must be moved before getString.
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex("html"));
    }

    @Test
    public void wikiGridShowsTheLinksOfTheMainPage() throws Exception {
        // The Forum link lies in the menu, outside block_center, so it must not become an entry.
        // The relative and absolute wiki links should both appear.
        page(WIKI, "<div id=\"menu\"><a href=\"/forum/\">Forum</a></div><div id=\"block_center\">"
                + "<a href=\"/wiki/Weapons\">Weapons</a><a href=\"http://wf.mail.ru/wiki/Maps\">Maps</a></div>");
        int id = showWiki();

        assertEquals(WidgetProvider.WIKI_TYPE_LIST, WidgetProvider.getTypeCurrentService());
        Adapter grid = list(id, R.id.gridview);
        assertEquals(2, grid.getCount());
        assertEquals("Weapons", text(item(grid, 0), R.id.textView1));
        assertEquals("Maps", text(item(grid, 1), R.id.textView1));
        assertEquals(app.getString(R.string.request_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClickOpensTheWikiPageWhichIsStoredForTheNextOpen() throws Exception {
        page(WIKI, "<div id=\"block_center\"><a href=\"/wiki/Weapons\">Weapons</a></div>");
        // The menu div must be cut out and only the content block shown.
        page("wf.mail.ru/wiki/Weapons", "<div id=\"menu\">menu</div><div id=\"block_center\"><p>Rifles</p></div>");
        int id = showWiki();
        clickItem(id, R.id.gridview, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        // setup() runs the activity up to resumed. idle() then lets the page loading finish before
        // the checks.
        WikiActivity wiki = Robolectric.buildActivity(WikiActivity.class, open).setup().get();
        idle();

        assertEquals("Weapons", text(wiki.getWindow().getDecorView(), R.id.wiki_activity_textView));
        WebView webView = (WebView) wiki.findViewById(R.id.wiki_activity_webView);
        String shown = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("Rifles") && !shown.contains("menu"));
        assertEquals(shown, storedHtml(0));
        assertEquals(View.GONE, wiki.findViewById(R.id.wiki_activity_progressBar).getVisibility());

        // With the page file gone, the second open can only show the copy stored by the first.
        new File(site, "wf.mail.ru/wiki/Weapons").delete();
        WikiActivity again = Robolectric.buildActivity(WikiActivity.class, open).setup().get();
        idle();
        assertEquals(shown, shadowOf((WebView) again.findViewById(R.id.wiki_activity_webView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void switchingBackKeepsTheStoredEntriesAndAFailedRefreshShowsThem() throws Exception {
        page(WIKI, "<div id=\"block_center\"><a href=\"/wiki/Weapons\">Weapons</a></div>");
        int id = showWiki();
        // The main page now holds Maps. The grid still has 1 entry after switching to news and
        // back, so the stored entry is shown rather than a fresh fetch.
        page(WIKI, "<div id=\"block_center\"><a href=\"/wiki/Maps\">Maps</a></div>");
        clickWidget(id, R.id.widget_news_button);
        clickWidget(id, R.id.widget_wiki_button);
        assertEquals(1, list(id, R.id.gridview).getCount());

        // The refresh fails, so the one stored entry should be restored and kept.
        new File(site, WIKI).delete();
        clickWidget(id, R.id.update_button);
        assertEquals(app.getString(R.string.request_failed_restored_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(id, R.id.gridview).getCount());
    }

    @Test
    public void aFailedFetchWithNothingStoredShowsTheErrorText() throws Exception {
        // No page was set up, so the fetch fails with nothing stored: no entries and the error
        // text.
        int id = showWiki();
        assertEquals(app.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(id, R.id.gridview).getCount());
        assertEquals(app.getString(R.string.errorTextView), text(widgetView(id), R.id.words));
    }

    @Test
    public void aPageWithoutItsContentBlockIsUnreadable() throws Exception {
        // The link lies outside block_center, so nothing can be read and there is nothing to
        // restore.
        page(WIKI, "<div id=\"other\"><a href=\"/wiki/Weapons\">Weapons</a></div>");
        int id = showWiki();
        assertEquals(app.getString(R.string.request_failed_restored_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.emptyTextView), text(widgetView(id), R.id.words));
    }
}
