/*
 * Runs one shared background timer that checks whether the automatic RSS refresh period has passed
 * and, if so, broadcasts an update request to every placed widget. The timer task reads the
 * autoupdate flag, the period in hours and the last-update timestamp from the news settings. The
 * broadcast method then writes a fresh timestamp and saves the settings, so the next due time is
 * counted from that moment.
 */
package com.zalrovan.warfacewidget.core;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.settings.NewsSettings;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainTimer {
    public static final String className = MainTimer.class.getCanonicalName();

    private static Timer timer = null;
    public static final int PERIOD = 1 * 60 * 60 * 1000;

    public static void runTimer() {
        // The static timer is created only once per process, so repeated calls leave the running
        // task untouched.
        if (timer == null) {
            timer = new Timer();
            // Scheduled with delay 0 and period 1, so the task runs once a millisecond and the
            // whole check repeats on every run.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Stays 0 when autoupdate is off, and then nothing else happens on this
                        // run.
                        int tick = 0; // millis
                        if (AppManager.getNewsSettings().isRSSAutoupdate()) {
                            NewsSettings newsSettings = AppManager.getNewsSettings();
                            long lastUpdateTimestamp = newsSettings.getRSSLastUpdateTimestamp();
                            tick = newsSettings.getRSSUpdatePeriod() * 60 * 60 * 1000; // millis

                            Date date = new Date();
                            Timestamp timeStampDate = new Timestamp(date.getTime());
                            long currentTimestamp = timeStampDate.getTime();

                            // A zero timestamp means no update has been recorded yet, so the
                            // current time is stored as the starting point and the first broadcast
                            // waits a full period.
                            if (lastUpdateTimestamp == 0)
                                newsSettings.setRSSLastUpdateTimestamp(currentTimestamp);

                            // The period is converted from hours to milliseconds. For example, a
                            // period of 3 gives 10,800,000 ms, so a broadcast goes out once more
                            // than three hours have passed since the stored timestamp.
                            if (lastUpdateTimestamp != 0 && (currentTimestamp - lastUpdateTimestamp) > tick) {
                                sendBroadcastUpdate(AppManager.getNewsSettings().getRSSUpdatePeriod() * 60 * 60 * 1000);
                            }
                        }
                    } catch (Exception e) {
                        LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }, 0, 1);
        }
    }

    /**
     * Sends one UPDATE_ACTION broadcast to WidgetProvider for each widget id, then stamps and
     * saves the update time so the timer task stops firing until the next period has passed.
     */
    private static void sendBroadcastUpdate(int tick) {
        LogManager.LogV(className, LogManager.getExecuteMethodName(), tick, AppManager.getNewsSettings().isRSSAutoupdate());

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(AppManager.getContext());
        ComponentName widgetName = new ComponentName(AppManager.getContext(), WidgetProvider.class);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetName);
        for (int id : widgetIds) {
            Intent i = new Intent(AppManager.getContext(), WidgetProvider.class);
            i.setAction(WidgetProvider.UPDATE_ACTION);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            i.putExtra(WidgetProvider.TYPE_LIST,
                    WidgetProvider.getTypeCurrentService()
            );
            // Encodes the intent's own extras into its data URI, so intents for different widget
            // ids do not compare equal under Intent.filterEquals.
            i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));
            AppManager.getContext().sendBroadcast(i);
        }

        NewsSettings newsSettings = AppManager.getNewsSettings();
        Date date = new Date();
        Timestamp timeStampDate = new Timestamp(date.getTime());
        long currentTimestamp = timeStampDate.getTime();
        // The settings must be saved after this, or the new timestamp is held only in memory.
        newsSettings.setRSSLastUpdateTimestamp(currentTimestamp);
        newsSettings.save();
    }

}
