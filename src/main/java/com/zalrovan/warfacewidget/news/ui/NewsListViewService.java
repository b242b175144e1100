/*
 * Serves the widget's news list, handing Android a NewsListViewFactory each time a collection view
 * asks for its items. The factory gets the application context and the bound intent unchanged, and
 * both calls are logged.
 */
package com.zalrovan.warfacewidget.news.ui;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.zalrovan.warfacewidget.core.LogManager;

public class NewsListViewService extends RemoteViewsService {
    public static String className = NewsListViewService.class.getCanonicalName();
    public static String UNIQUE_INTENT_KEY = String.format("%s.UNIQUE_INTENT_KEY", className);

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // When the context or intent is null, the boolean true is logged in place of its string,
        // so logging never dereferences null.
        LogManager.LogV(className, LogManager.getExecuteMethodName(),
                getApplicationContext() == null ? (getApplicationContext() == null) : getApplicationContext().toString(),
                intent == null ? (intent == null) : intent.toString());
        // A fresh factory is built on every call, tied to the application context rather than to
        // this service.
        return (new NewsListViewFactory(this.getApplicationContext(), intent));
    }

    @Override
    public void onDestroy() {
        LogManager.LogV(className, LogManager.getExecuteMethodName());
        super.onDestroy();
    }
}
