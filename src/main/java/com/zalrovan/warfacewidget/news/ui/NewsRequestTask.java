/*
 * Runs a background fetch of the news RSS feed and reports the result as an integer state. The
 * constructor builds the parser from the intent's restore flag. doInBackground hands the parser
 * the feed URI to save and returns its state. onPostExecute marks the shared intent as a news list
 * before passing the state up. The static setWidgetState fills a RemoteViews with the empty-list
 * message and the date of the last stored update.
 */
package com.zalrovan.warfacewidget.news.ui;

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
import com.zalrovan.warfacewidget.core.connection.services.RSSFeedService;
import com.zalrovan.warfacewidget.core.utils.TimeDateUtils;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.news.data.NewsParser;

import java.util.Date;
import java.util.Locale;

public class NewsRequestTask extends RequestTask {
    public static final String className = NewsRequestTask.class.getCanonicalName();

    public NewsRequestTask(OnTaskCompleted onTaskCompleted, Context context, Intent intent) {
        super(onTaskCompleted, context, intent);
        // Intent.getExtras() is null when the intent carries no extras, so the caller must attach
        // at least one; an absent restore key reads as false.
        this.rssParser = new NewsParser(this.intent.getExtras().getBoolean(Parser.KEY_INTENT_RESTORE));
    }

    @Override
    protected Integer doInBackground(Void... paramas) {
        try {
            rssParser.saveData(NetworkManager.getUri(new RSSFeedService(), false));
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
            // Failures are only logged; the state the parser set before the exception is returned,
            // the same way as on success.
            return rssParser.getStateRequest();
        }
        return rssParser.getStateRequest();
    }

    @Override
    protected void onPostExecute(Integer result) {
        intent.putExtra(WidgetProvider.TYPE_LIST, WidgetProvider.NEWS_TYPE_LIST);
        // A cleared parser flag is copied back to the intent; a set flag leaves the extra as it
        // arrived.
        if (!rssParser.isRestoreKey())
            intent.putExtra(Parser.KEY_INTENT_RESTORE, false);
        WidgetProvider.setTypeCurrentService(WidgetProvider.NEWS_TYPE_LIST);
        super.onPostExecute(result);
    }

    public static void setWidgetState(RemoteViews rv, int state) {
        rv.setEmptyView(R.id.news_list_view, R.id.emptyTextView);
        rv.setTextViewText(R.id.emptyTextView, state == Parser.DB_INVALID
                || state == Parser.REQUEST_FAILED ?
                AppManager.getContext().getResources().getText(R.string.errorTextView) : AppManager.getContext().getResources()
                .getText(R.string.emptyTextView));

        try {
            Date lastUpdate = AppManager.getDatabase().getNewsTable().getLastUpdate();
            // Date(0) means no update has been stored yet and yields an empty label; any other
            // date is shown as two-digit day, month and year in the UI language.
            String dateLastUpdate = String.format("%s",
                    lastUpdate.equals(new Date(0)) ? "" : TimeDateUtils.getDateByLocale(lastUpdate, new Locale(AppManager.getLocaleManager().getCurrentUILangId()), "dd.MM.yy"));
            rv.setTextViewText(R.id.widget_control_panel_date_TextView, dateLastUpdate);
            LogManager.LogVA(className, state == Parser.REQUEST_COMPLETED, state == Parser.REQUEST_FAILED, rv);
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
    }

    private NewsParser rssParser;
}
