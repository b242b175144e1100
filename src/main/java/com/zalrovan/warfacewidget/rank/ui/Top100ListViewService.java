/*
 * Gives the widget framework a new Top100ListViewFactory for each request. It builds the factory
 * from the application context and the requesting intent, and logs both creation and destruction.
 */
package com.zalrovan.warfacewidget.rank.ui;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.zalrovan.warfacewidget.core.LogManager;

public class Top100ListViewService extends RemoteViewsService {

    public static String className = Top100ListViewService.class.getCanonicalName();
    /**
     * Its value is the canonical class name followed by ".UNIQUE_INTENT_KEY".
     */
    public static String UNIQUE_INTENT_KEY = String.format("%s.UNIQUE_INTENT_KEY", className);

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // When the context or intent is null, each conditional passes Boolean true in place of its
        // string.
        LogManager.LogV(className, LogManager.getExecuteMethodName(),
                ((getApplicationContext() == null) ? (getApplicationContext() == null) : getApplicationContext().toString()),
                ((intent == null) ? (intent == null) : intent.toString()));
        return (new Top100ListViewFactory(getApplicationContext(), intent));
    }

    @Override
    public void onDestroy() {
        LogManager.LogV(className, LogManager.getExecuteMethodName());
        super.onDestroy();
    }
}
