/*
 * Plays a YouTube video in an embedded WebView and offers static helpers that get a video id from
 * urls or from embedded page elements. initByUrl and initById start this activity with the id as
 * an extra, and onCreate reads it back and loads the embed page. If the launching intent carries
 * the intent-service key, a copy of it is first passed to IntentService. The ad banner is set up
 * whether or not an id is present.
 */
package com.zalrovan.warfacewidget.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.IntentService;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;

public class YouTubeVideoPlayerActivity extends FragmentActivity {
    public static final String className = YouTubeVideoPlayerActivity.class.getCanonicalName();
    public static final String KEY_INTENT_ID = String.format("%s.KEY_INTENT_ID", className);

    /**
     * Group 1 is the id. It matches youtube.com or youtube-nocookie.com with /v/ID, /embed/ID or
     * watch?v=ID even after other query parameters, and also youtu.be/ID. For example,
     * youtube.com/watch?feature=x&v=abc_12 gives abc_12. The id ends at the first character that
     * is not a letter, digit, underscore or hyphen.
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:youtube(?:-nocookie)?\\.com/(?:v/|embed/|watch\\?(?:.*&)?v=)|youtu\\.be/)([\\w-]+)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        // the videos list marks its video read through the intent service
        if (getIntent().getExtras() != null && getIntent().getExtras().get(IntentService.KEY_INTENTSERVICE) != null) {
            // The copy keeps every extra of the original; only its target class changes.
            Intent serviceIntent = new Intent(getIntent());
            serviceIntent.setClass(this, IntentService.class);
            startService(serviceIntent);
        }

        String id = getIntent().getStringExtra(KEY_INTENT_ID);
        // A missing id shows an error toast; the banner below is still set.
        if (id == null) {
            Toast.makeText(this, getString(R.string.error_player), Toast.LENGTH_LONG).show();
        } else {
            WebView player = new WebView(this);
            // JavaScript is enabled because the embed page runs its player in script.
            player.getSettings().setJavaScriptEnabled(true);
            ((FrameLayout) findViewById(R.id.view_container)).addView(player);
            player.loadUrl("http://www.youtube.com/embed/" + id);
        }

        AdBannerFragment.setBanner(this, savedInstanceState, R.id.youtube_player_adbanner_layout);
    }

    public static String getYoutubeIdByUrl(String url) {
        // A null url is matched as an empty string, so the method returns null instead of
        // throwing. find searches anywhere in the string rather than needing a full match.
        Matcher matcher = YOUTUBE_ID.matcher(url == null ? "" : url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * @param element - embedded video, object or iframe
     * @param decode - url-decode the link first
     * @return youtube video id, null when it isn't a youtube video
     */
    public static String getYoutubeID(Element element, boolean decode) {
        try {
            // An iframe uses src, and an object uses its data attribute or else the value of its
            // movie param child. If none is present, jsoup gives an empty string and the result is
            // null.
            String link = element.tagName().equals("iframe") ? element.attr("src")
                    : (element.hasAttr("data") ? element.attr("data") : element.select("param[name=movie]").attr("value"));
            // decode turns escaped links such as %2F into slashes before matching. A decoding
            // error is logged and null is returned.
            return getYoutubeIdByUrl(decode ? URLDecoder.decode(link, "UTF-8") : link);
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
        return null;
    }

    public static String getYoutubeUrl(Element element, boolean decode) {
        String id = getYoutubeID(element, decode);
        // Rebuilds a standard watch url from the id, so all supported link forms become one form.
        return id == null ? null : "http://www.youtube.com/watch?v=" + id;
    }

    public static String getYoutubeVideoThumbnailByUrl(String url) {
        String id = getYoutubeIdByUrl(url);
        // Uses the 0.jpg thumbnail of the extracted id, or null when the url has no id.
        return id == null ? null : String.format("http://img.youtube.com/vi/%s/0.jpg", id);
    }

    public static boolean initByUrl(String url, Activity activity) {
        String id = getYoutubeIdByUrl(url);
        if (id == null) {
            return false;
        }
        // Only urls with an extractable id start the player; other urls return false so the caller
        // can try another handler.
        initById(id, activity);
        return true;
    }

    public static void initById(String id, Activity activity) {
        Intent intent = new Intent(activity, YouTubeVideoPlayerActivity.class);
        intent.putExtra(KEY_INTENT_ID, id);
        activity.startActivity(intent);
    }
}
