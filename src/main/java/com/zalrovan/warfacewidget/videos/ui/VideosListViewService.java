package com.zalrovan.warfacewidget.videos.ui;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.zalrovan.warfacewidget.core.LogManager;

public class VideosListViewService extends RemoteViewsService {
    public static String className = VideosListViewService.class.getCanonicalName();
    public static String UNIQUE_INTENT_KEY = String.format("%s.UNIQUE_INTENT_KEY", className);

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        LogManager.LogV(className, LogManager.getExecuteMethodName(), getApplicationContext() == null ? getApplicationContext() == null : getApplicationContext().toString(), intent == null ? intent == null : intent.toString());
        return (new VideosListViewFactory(getApplicationContext(), intent));
    }

    @Override
    public void onDestroy() {
        LogManager.LogV(className, LogManager.getExecuteMethodName());
        super.onDestroy();
    }
}
