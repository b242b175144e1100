/*
 * Runs a background fetch of the top-100 ladder through a Top100Parser and hands the parser's
 * resulting state to the base RequestTask. The restore flag comes from the starting intent and is
 * given to the parser. Before the base completion runs, the intent is tagged as the top-100 list
 * and top-100 is made the current service. The static setWidgetState fills the widget's empty-list
 * text and its last-update date from the rank table.
 */
package com.zalrovan.warfacewidget.rank.ui;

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
import com.zalrovan.warfacewidget.core.utils.TimeDateUtils;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.rank.data.Top100Parser;

import java.util.Date;
import java.util.Locale;

public class Top100RequestTask extends RequestTask {
    public static final String className = Top100RequestTask.class.getCanonicalName();
    public static final String LADDER_URL = "http://wf.mail.ru/dynamic/ajax/index.php?do=get_ladder_info&server=0&category=1&subcategory=0";

    private Top100Parser top100Parser;

    public Top100RequestTask(OnTaskCompleted onTaskCompleted, Context context, Intent intent) {
        super(onTaskCompleted, context, intent);
        // The restore flag is read from the intent's extras, so the intent must carry extras:
        // Intent.getExtras returns null when there are none, and this line would then throw.
        top100Parser = new Top100Parser(this.intent.getExtras().getBoolean(Parser.KEY_INTENT_RESTORE));
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            top100Parser.saveData(LADDER_URL);
        } catch (Exception e) {
            // the parser throws on every path but a fresh success, its state tells what happened
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
        // The result comes from the parser even when saveData threw, so onPostExecute gets the
        // parser's state on success and failure alike.
        return top100Parser.getStateRequest();
    }

    @Override
    protected void onPostExecute(Integer result) {
        intent.putExtra(WidgetProvider.TYPE_LIST, WidgetProvider.TOP100_TYPE_LIST);
        // The restore extra is only ever cleared here, never set, so whatever reads this intent
        // later does not treat the run as a restore once the parser has dropped its restore key.
        if (!top100Parser.isRestoreKey())
            intent.putExtra(Parser.KEY_INTENT_RESTORE, false);
        // The current service is set before super.onPostExecute, so the base completion already
        // sees top-100 as current.
        WidgetProvider.setTypeCurrentService(WidgetProvider.TOP100_TYPE_LIST);
        super.onPostExecute(result);
    }

    public static void setWidgetState(RemoteViews rv, int state) {
        rv.setEmptyView(R.id.clans_list_View, R.id.clans_empty_textview);
        // The state is compared with ==, so only exactly DB_INVALID or REQUEST_FAILED gets the
        // error text; any other value, including one that combines REQUEST_FAILED with another
        // flag, gets the empty-list text.
        rv.setTextViewText(R.id.clans_empty_textview, state == Parser.DB_INVALID
                || state == Parser.REQUEST_FAILED ?
                AppManager.getContext().getResources().getText(R.string.errorTextView) : AppManager.getContext().getResources()
                .getText(R.string.top100_empty_list_view));

        try {
            // The stored date is keyed by the ladder URL. A value of 0 or below means nothing was
            // stored, and the date text is left blank.
            long lastUpdate = AppManager.getDatabase().getRankTable().getDate(LADDER_URL);
            // For example, 9 December 2026 is shown as "09.12.26", formatted in the UI language's
            // locale.
            String dateLastUpdate = lastUpdate <= 0 ? "" : TimeDateUtils.getDateByLocale(new Date(lastUpdate),
                    new Locale(AppManager.getLocaleManager().getCurrentUILangId()), "dd.MM.yy");
            rv.setTextViewText(R.id.widget_control_panel_date_TextView, dateLastUpdate);
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
    }
}
