/*
 * Base for widget list factories that keeps the context and the intent given by the service and
 * supplies the collection callbacks. A subclass sets count and implements getViewAt. Every row
 * uses one view type, and item ids equal positions and are reported as stable. The lifecycle hooks
 * do nothing.
 */
package com.zalrovan.warfacewidget.core;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

public abstract class ListViewFactory implements RemoteViewsService.RemoteViewsFactory {
    public static String className = ListViewFactory.class.getCanonicalName();
    /**
     * Key name is the class name with ".POS_INTENT_KEY" appended.
     */
    public static String POS_INTENT_KEY = String.format("%s.POS_INTENT_KEY", className);

    protected Context context;
    protected Intent intent;
    /**
     * Number of rows the widget asks for; it stays 0 until a subclass sets it, so the list is
     * empty by default.
     */
    protected int count = 0;

    public ListViewFactory(Context ctxt, Intent intent) {
        this.context = ctxt;
        this.intent = intent;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
