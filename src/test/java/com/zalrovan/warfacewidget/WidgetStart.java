/*
 * Starts one widget against the sample pages in "stubs/sample" and prints the news list the widget
 * shows, with the control panel date and then each item's date and title.
 */
package com.zalrovan.warfacewidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Adapter;

import com.zalrovan.warfacewidget.stubs.SiteServer;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.io.File;

/** Starts the widget in its host: mvn -q test -Dtest=WidgetStart (left out of the default test run). */
public class WidgetStart extends WidgetTestCase {

    @Test
    public void start() throws Exception {
        SiteServer.serve(new File("stubs/sample"));
        // The widget is created with the provider and its layout but without placeWidget's idle,
        // so no update has run yet.
        int id = shadowOf(widgetManager).createWidget(WidgetProvider.class, R.layout.widget);
        // The update broadcast is aimed at the provider and carries just this widget's id, the way
        // a launcher sends it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, WidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Idling delivers the posted task results, so the list is filled before it is read.
        idle();
        Adapter news = list(id, R.id.news_list_view);
        System.out.println("Warface widget " + id + ", news of " + text(widgetView(id), R.id.widget_control_panel_date_TextView) + ":");
        for (int i = 0; i < news.getCount(); i++) {
            System.out.println(text(item(news, i), R.id.news_list_item_widget_layout_date) + "  " + text(item(news, i), R.id.news_list_item_widget_layout_title_textview));
        }
    }
}
