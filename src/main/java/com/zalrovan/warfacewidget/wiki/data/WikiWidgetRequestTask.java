/*
 * Fills the wiki table from the anchors on the site's wiki index page, then reports a Parser
 * result code to the base RequestTask. A restore request is answered from the table without any
 * network call when the table has rows. A fresh fetch turns every link inside the page's centre
 * block into a title and absolute-URL row. A failed fetch reports REQUEST_FAILED, combined with
 * LIST_RESTORED when rows already exist. The static setWidgetState sets the grid's empty text.
 */
package com.zalrovan.warfacewidget.wiki.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.OnTaskCompleted;
import com.zalrovan.warfacewidget.core.Parser;
import com.zalrovan.warfacewidget.core.RequestTask;
import com.zalrovan.warfacewidget.core.connection.NetworkManager;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.data.sql.WikiTable;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WikiWidgetRequestTask extends RequestTask {
    public static final String className = WikiWidgetRequestTask.class.getCanonicalName();

    /**
     * Starts from the intent's restore extra and is cleared once a fetch is attempted.
     * onPostExecute reads it to decide whether to write restore=false into the intent.
     */
    private boolean restoreKey;

    public WikiWidgetRequestTask(OnTaskCompleted onTaskCompleted, Context context, Intent intent) {
        super(onTaskCompleted, context, intent);
        restoreKey = this.intent.getExtras().getBoolean(Parser.KEY_INTENT_RESTORE);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        WikiTable wikiTable = AppManager.getDatabase().getWikiTable();
        // The count is taken before fetching so that the catch block can still tell whether stored
        // entries exist.
        boolean stored = wikiTable.getCount() > 0;
        // A restore is only honoured when the table has rows. A restore request on an empty table
        // falls through to a normal fetch.
        if (restoreKey && stored) {
            return Parser.LIST_RESTORED;
        }
        // Cleared before fetching, so onPostExecute writes restore=false whatever the fetch's
        // outcome.
        restoreKey = false;
        try {
            String url = NetworkManager.getDomainLink() + "/wiki/";
            // The page URL is passed as the base URI so that absUrl below can resolve relative
            // hrefs. For example, "/wiki/a" becomes the domain link followed by "/wiki/a".
            Document doc = Jsoup.parse(NetworkManager.getResponseInputStream(url), "UTF-8", url);
            Elements content = doc.select("div#block_center");
            // A page without the centre block returns XML_INVALID and leaves the table untouched.
            if (content.isEmpty()) {
                return Parser.XML_INVALID;
            }
            // Every anchor with an href is handed to updateOrInsert, duplicates included. A page
            // whose block has no links still returns REQUEST_COMPLETED and writes nothing.
            for (Element link : content.select("a[href]")) {
                ContentValues dataToInsert = new ContentValues();
                dataToInsert.put(WikiTable.FIELD_TITLE, link.text());
                dataToInsert.put(WikiTable.FIELD_URL, link.absUrl("href"));
                wikiTable.updateOrInsert(dataToInsert);
            }
            return Parser.REQUEST_COMPLETED;
        } catch (Exception e) {
            // Network, parsing and database failures all end here, including a failure after some
            // rows were already written.
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
            // the stored entries are shown when the request fails
            return stored ? (Parser.REQUEST_FAILED | Parser.LIST_RESTORED) : Parser.REQUEST_FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        intent.putExtra(WidgetProvider.TYPE_LIST, WidgetProvider.WIKI_TYPE_LIST);
        if (!restoreKey)
            intent.putExtra(Parser.KEY_INTENT_RESTORE, false);
        WidgetProvider.setTypeCurrentService(WidgetProvider.WIKI_TYPE_LIST);
        super.onPostExecute(result);
    }

    /**
     * Error text is shown only for exactly DB_INVALID or REQUEST_FAILED, so a combined
     * REQUEST_FAILED | LIST_RESTORED gets the plain empty text. No date is set for the wiki.
     */
    public static void setWidgetState(RemoteViews rv, int state) {
        rv.setEmptyView(R.id.gridview, R.id.words);
        rv.setTextViewText(R.id.words, state == Parser.DB_INVALID || state == Parser.REQUEST_FAILED ?
                AppManager.getContext().getResources().getText(R.string.errorTextView) : AppManager.getContext().getResources()
                .getText(R.string.emptyTextView));
    }
}
