/*
 * Gives the widget host a new WikiListViewFactory on each request, built from the application
 * context and the request intent.
 */
package com.zalrovan.warfacewidget.wiki.ui;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WikiListViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new WikiListViewFactory(getApplicationContext(), intent));
    }
}
