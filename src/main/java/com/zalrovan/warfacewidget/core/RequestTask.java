/*
 * Base for background requests that drive one home-screen widget: onPreExecute swaps the update
 * button for a progress bar, a subclass's doInBackground returns a Parser status code, and
 * onPostExecute shows a toast matching that code, restores the button, stores the code in the
 * intent and hands it to the OnTaskCompleted callback. Both hooks share the same RemoteViews and
 * widget id.
 */
package com.zalrovan.warfacewidget.core;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalrovan.warfacewidget.R;

public abstract class RequestTask extends AsyncTask<Void, Void, Integer> {
    public static final String className = RequestTask.class.getCanonicalName();

    protected Context context;
    protected Intent intent;
    protected int widgetId;
    protected AppWidgetManager appWidgetManager;
    protected RemoteViews views;
    protected OnTaskCompleted onTaskCompleted;

    /**
     * Leaves every field null or zero, so a subclass using it must set context, intent, views,
     * appWidgetManager and onTaskCompleted itself before execute, since both hooks use them.
     */
    public RequestTask() {
    }

    public RequestTask(OnTaskCompleted onTaskCompleted, Context context, Intent intent) {
        this.onTaskCompleted = onTaskCompleted;
        this.context = context;
        this.intent = intent;
        this.views = new RemoteViews(this.context.getPackageName(), R.layout.widget);
        this.appWidgetManager = AppWidgetManager.getInstance(this.context);
        // Without the extra, the id is INVALID_APPWIDGET_ID.
        this.widgetId = this.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    protected void onPreExecute() {
        views.setViewVisibility(R.id.update_progress_bar, View.VISIBLE);
        views.setViewVisibility(R.id.update_button, View.GONE);
        appWidgetManager.updateAppWidget(widgetId, views);

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The Integer result is unboxed for each comparison; codes that match no branch show no
        // toast but still reach the log and the callback.
        if (result == Parser.REQUEST_FAILED) {
            Toast.makeText(context, context.getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
            LogManager.LogE(className, LogManager.getExecuteMethodName(), result);
        } else if (result == Parser.REQUEST_COMPLETED) {
            Toast.makeText(context, context.getString(R.string.request_complete), Toast.LENGTH_SHORT).show();
        } else if (result == (Parser.REQUEST_FAILED | Parser.LIST_RESTORED)) {
            Toast.makeText(context, context.getString(R.string.request_failed_restored_complete), Toast.LENGTH_SHORT).show();
        } else if (result == (Parser.XML_INVALID)) {
            Toast.makeText(context, context.getString(R.string.request_failed_restored_failed), Toast.LENGTH_SHORT).show();
        }

        LogManager.LogV(className, LogManager.getExecuteMethodName(), result == Parser.LIST_RESTORED, result, appWidgetManager, widgetId);
        views.setViewVisibility(R.id.update_progress_bar, View.GONE);
        views.setViewVisibility(R.id.update_button, View.VISIBLE);
        appWidgetManager.updateAppWidget(widgetId, views);

        // The result goes into the original intent, so the callback reads it under
        // Parser.KEY_INTENT_RESULT.
        intent.putExtra(Parser.KEY_INTENT_RESULT, result);
        onTaskCompleted.onTaskCompleted(intent, context);
    }

    @Override
    protected abstract Integer doInBackground(Void... params);
}
