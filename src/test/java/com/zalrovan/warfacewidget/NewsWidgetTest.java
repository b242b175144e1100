package com.zalrovan.warfacewidget;

import android.widget.Adapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NewsWidgetTest extends WidgetTestCase {
    static String rss(String... items) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Warface</title>");
        for (int i = 0; i < items.length; i++) {
            s.append(String.format("<item><title>%s</title><link>http://wf.mail.ru/news/%d</link><description>Text %d</description>"
                    + "<pubDate>Wed, 0%d Dec 2026 10:00:00 +0300</pubDate><category domain=\"http://wf.mail.ru/news/\">News</category></item>", items[i], i + 1, i + 1, 9 - i));
        }
        return s.append("</channel></rss>").toString();
    }

    @Test
    public void placingTheWidgetFetchesAndShowsTheNews() throws Exception {
        page("wf.mail.ru/rss.xml", rss("First", "Second"));
        int id = placeWidget();
        idle();
        Adapter list = list(id, R.id.news_list_view);
        assertEquals(2, list.getCount());
        assertEquals("First", text(item(list, 0), R.id.news_list_item_widget_layout_title_textview));
    }
}
