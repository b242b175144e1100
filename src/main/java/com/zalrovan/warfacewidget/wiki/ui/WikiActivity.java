/*
 * Shows one wiki entry, picked by the row index in its intent. The activity reads the entry's
 * title, URL and cached HTML from the wiki table, then shows the title. A background task returns
 * the cached HTML or downloads the page, keeps only its centre block and stores that fragment
 * under the URL. The result is loaded into the WebView with the page URL as base; a missing row or
 * a failed download is reported with a toast.
 */
package com.zalrovan.warfacewidget.wiki.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.connection.NetworkManager;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.data.sql.WikiTable;

import org.jsoup.Jsoup;

public class WikiActivity extends Activity {
    public static final String className = WikiActivity.class.getCanonicalName();
    /**
     * The extra's key is the class's canonical name followed by ".KEY_INTENT_ID".
     */
    public static final String KEY_INTENT_ID = String.format("%s.KEY_INTENT_ID", className);

    /**
     * url and html are fields rather than locals so that the anonymous task can read them. A null
     * html means the entry has no cached page yet.
     */
    private String url;
    private String html;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_wiki);
        setContentView(R.layout.activity_wiki);

        final WebView webView = (WebView) findViewById(R.id.wiki_activity_webView);
        final View progressBar = findViewById(R.id.wiki_activity_progressBar);

        // A missing extra gives index -1.
        Cursor cursor = AppManager.getDatabase().getWikiTable().getWikiHtmlByInd(getIntent().getIntExtra(KEY_INTENT_ID, -1));
        // When no row is found the cursor is still closed and a toast is shown. The activity stays
        // open with an empty WebView and no task is started.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            Toast.makeText(this, getString(R.string.request_failed_restored_failed), Toast.LENGTH_LONG).show();
            return;
        }
        ((TextView) findViewById(R.id.wiki_activity_textView)).setText(cursor.getString(cursor.getColumnIndex(WikiTable.FIELD_TITLE.trim())));
        url = cursor.getString(cursor.getColumnIndex(WikiTable.FIELD_URL.trim()));
        html = cursor.getString(cursor.getColumnIndex(WikiTable.FIELD_HTML.trim()));
        // The values are copied out first, so the cursor is closed before the background task
        // starts.
        cursor.close();

        progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // A cached page is returned without any network call.
                if (html != null) {
                    return html;
                }
                try {
                    // Only the outer HTML of the centre block is kept. A page without that block
                    // yields an empty string, and that empty string is still stored and shown.
                    String page = Jsoup.parse(NetworkManager.getHtml(url), url).select("div#block_center").outerHtml();
                    ContentValues dataToInsert = new ContentValues();
                    // The fragment is stored under the entry's URL, so a later open is served from
                    // the cache branch above.
                    dataToInsert.put(WikiTable.FIELD_URL, url);
                    dataToInsert.put(WikiTable.FIELD_HTML, page);
                    AppManager.getDatabase().getWikiTable().updateOrInsert(dataToInsert);
                    return page;
                } catch (Exception e) {
                    LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
                    // null tells onPostExecute that the download failed. Nothing is written to the
                    // table in that case.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String page) {
                progressBar.setVisibility(View.GONE);
                if (page != null) {
                    // The page URL as base lets relative links and images in the fragment resolve
                    // against the original page.
                    webView.loadDataWithBaseURL(url, page, "text/html", "UTF-8", null);
                } else {
                    Toast.makeText(WikiActivity.this, getString(R.string.request_failed), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
