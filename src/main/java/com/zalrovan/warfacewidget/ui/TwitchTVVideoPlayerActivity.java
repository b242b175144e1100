/*
 * Opens Twitch links in another app through a chooser. The return value says whether the url was a
 * Twitch one, so callers can try other handlers.
 */
package com.zalrovan.warfacewidget.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zalrovan.warfacewidget.R;

/**
 * Twitch.tv videos are played by an app that can show the link
 */
public class TwitchTVVideoPlayerActivity {

    public static boolean initByUrl(String url, Activity activity) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || !(host.equals("twitch.tv") || host.endsWith(".twitch.tv"))) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no app can open the link, a toast is shown, yet true is still returned because the
        // url counted as Twitch.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.news_page_open_with_twitchtv)));
        } else {
            Toast.makeText(activity, activity.getString(R.string.news_page_failed_twitchtv), Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
