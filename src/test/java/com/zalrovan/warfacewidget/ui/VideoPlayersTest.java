/*
 * Tests the static URL helpers of the YouTube and Twitch player activities against Jsoup-parsed
 * embeds and plain links. It also checks that a player started without a video shows an error
 * toast. The helpers are called directly, so only the last two tests build an activity.
 */
package com.zalrovan.warfacewidget.ui;

import android.app.Activity;
import android.content.Intent;

import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.WidgetTestCase;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayersTest extends WidgetTestCase {

    /**
     * Returns the first object or iframe element of the parsed HTML, or null when there is none.
     */
    private static Element embed(String html) {
        return Jsoup.parse(html).select("object, iframe").first();
    }

    @Test
    public void youtubeEmbedsGiveTheirIdWatchUrlAndThumbnail() {
        // The ID is taken from an object's data attribute or its movie param. The boolean argument
        // is false for these object forms and true for the iframe forms below.
        assertEquals("abcdefghijk", YouTubeVideoPlayerActivity.getYoutubeID(embed("<object data=\"http://www.youtube.com/v/abcdefghijk?version=3\"></object>"), false));
        assertEquals("abcdefghijk", YouTubeVideoPlayerActivity.getYoutubeID(
                embed("<object><param name=\"movie\" value=\"http://www.youtube.com/v/abcdefghijk\"></object>"), false));
        // A percent-encoded iframe src still yields the watch URL, while a src on another host
        // yields null.
        assertEquals("http://www.youtube.com/watch?v=abcdefghijk", YouTubeVideoPlayerActivity.getYoutubeUrl(
                embed("<iframe src=\"http%3A%2F%2Fwww.youtube.com%2Fembed%2Fabcdefghijk\"></iframe>"), true));
        assertNull(YouTubeVideoPlayerActivity.getYoutubeUrl(embed("<iframe src=\"http://player.example.org/v/1\"></iframe>"), true));
        // The thumbnail URL is built from the watch URL's v parameter; a URL without one gives
        // null.
        assertEquals("http://img.youtube.com/vi/abcdefghijk/0.jpg",
                YouTubeVideoPlayerActivity.getYoutubeVideoThumbnailByUrl("http://www.youtube.com/watch?v=abcdefghijk"));
        assertNull(YouTubeVideoPlayerActivity.getYoutubeVideoThumbnailByUrl("http://www.youtube.com/"));
    }

    @Test
    public void otherLinksAreNoVideosOfEitherPlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Links that are not videos return false and start no activity, even one with twitch.tv in
        // its path.
        assertFalse(YouTubeVideoPlayerActivity.initByUrl("http://wf.mail.ru/news/1", activity));
        assertFalse(TwitchTVVideoPlayerActivity.initByUrl("http://wf.mail.ru/twitch.tv", activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playerWithoutAVideoSaysSo() {
        // The intent carries no extras, and the player answers with the error_player toast.
        Robolectric.buildActivity(YouTubeVideoPlayerActivity.class, new Intent(app, YouTubeVideoPlayerActivity.class)).setup();
        assertEquals(app.getString(R.string.error_player), ShadowToast.getTextOfLatestToast());
    }
}
