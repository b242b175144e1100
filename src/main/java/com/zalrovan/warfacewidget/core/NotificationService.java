/*
 * A started service that turns a NotificationMessage parcelled in its start intent into a system
 * notification, posts it under the message's id and then stops itself; binding is not supported,
 * as onBind returns null.
 */
package com.zalrovan.warfacewidget.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationService extends Service {
    public static String className = NotificationService.class.getCanonicalName();

    /**
     * Extra key built from the canonical class name, giving
     * com.zalrovan.warfacewidget.core.NotificationService.KEY_NOTIF_MESSAGE.
     */
    public static String KEY_NOTIF_MESSAGE = String.format("%s.%s", className, "KEY_NOTIF_MESSAGE");

    private NotificationManager nm;

    @Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        sendNotif(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(android.content.Intent intent) {
        return null;
    }

    void sendNotif(android.content.Intent intent) {
        NotificationMessage message = intent.getParcelableExtra(KEY_NOTIF_MESSAGE);
        Notification notif = message.toBaseNotification();
        // Posting with the same id replaces an earlier notification that has that id.
        nm.notify(message.getId(), notif);
        stopSelf();
    }

}
