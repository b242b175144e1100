/*
 * Supplies widget list rows for the player ladder from HTML cached in the rank table under one
 * fixed ladder URL. The constructor parses the stored page once into listTop100Items and caps
 * count at the configured result count. For each position, getViewAt draws a rank image, a number
 * only beyond third place, the nickname rendered from HTML, a class icon and a progress bar;
 * loading errors are logged and swallowed.
 */
package com.zalrovan.warfacewidget.rank.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.ListViewFactory;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.data.sql.RankTable;
import com.zalrovan.warfacewidget.rank.ClassHelper;
import com.zalrovan.warfacewidget.rank.RankHelper;
import com.zalrovan.warfacewidget.rank.data.Top100Item;
import com.zalrovan.warfacewidget.rank.data.Top100Parser;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class Top100ListViewFactory extends ListViewFactory {

    public static String className = Top100ListViewFactory.class.getCanonicalName();
    /**
     * Starts empty so count and getViewAt still work when loading in the constructor fails.
     */
    private ArrayList<Top100Item> listTop100Items = new ArrayList<>();

    public Top100ListViewFactory(Context ctxt, Intent intent) {
        super(ctxt, intent);
        try {
            final Top100Parser parser = new Top100Parser();
            final Cursor cursor = AppManager.getDatabase().getRankTable().getRankByUrl("http://wf.mail.ru/dynamic/ajax/index.php?do=get_ladder_info&server=0&category=1&subcategory=0");
            // Each cursor row replaces the list, so only the last page parsed is kept.
            while (cursor != null && cursor.moveToNext()) {
                listTop100Items = parser.parseXML(Jsoup.parse(cursor.getString(cursor.getColumnIndex(RankTable.FIELD_HTML.trim()))), AppManager.getTop100Settings().getResultItemsCount());
            }
            // Caps count at the setting: with the setting at 50, 100 parsed items show 50 rows.
            count = listTop100Items.size();
            if (listTop100Items.size() > AppManager.getTop100Settings().getResultItemsCount()) {
                count = AppManager.getTop100Settings().getResultItemsCount();
            }

            cursor.close();
            LogManager.LogV(className, LogManager.getExecuteMethodName(),
                    ((cursor == null) ? (cursor == null) : cursor.toString()),
                    ((ctxt == null) ? (ctxt == null) : ctxt.toString()),
                    listTop100Items, count);
        } catch (Exception e) {
            LogManager.LogEA(className, "bug", ViewUtils.getErrorMessage(e));
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        try {
            final RemoteViews widgetItem = new RemoteViews(context.getPackageName(), R.layout.top100_list_item_widget_layout);
            LogManager.LogV(className, LogManager.getExecuteMethodName(), position, count);

            // With an empty list, the row comes back with none of its views set; a position past
            // the list end throws, and the catch returns null.
            if (listTop100Items != null && !listTop100Items.isEmpty() && listTop100Items.get(position) != null) {
                // The position picks the rank image and also decides the label. Any value of 3 or
                // less, including 0 or negatives, hides the number, while 4 shows "4".
                final int rank = listTop100Items.get(position).getPos();
                widgetItem.setImageViewResource(R.id.widget_rank_top100_list_item_rank_image, RankHelper.getImageIdForRank(rank));
                if (rank > 3) {
                    widgetItem.setTextViewText(R.id.widget_rank_top100_list_item_pos, String.format("%s", rank));
                    widgetItem.setViewVisibility(R.id.widget_rank_top100_list_item_pos, View.VISIBLE);
                } else {
                    widgetItem.setViewVisibility(R.id.widget_rank_top100_list_item_pos, View.GONE);
                }

                // Html.fromHtml turns markup and entities in the nickname into styled text instead
                // of showing raw tags.
                widgetItem.setTextViewText(R.id.widget_rank_top100_list_item_nickname, Html.fromHtml(listTop100Items.get(position).getNickname()));
                widgetItem.setImageViewResource(R.id.widget_rank_top100_list_item_class, ClassHelper.getImageIdForClass(listTop100Items.get(position).getClasstime()));
                // The maximum is fixed at 100, so getProgress is drawn on a 0 to 100 scale.
                widgetItem.setProgressBar(R.id.widget_rank_top100_list_item_pos_progress, 100, listTop100Items.get(position).getProgress(), false);
            }
            return widgetItem;
        } catch (NumberFormatException e) {
            LogManager.LogEA(className, "bug", ViewUtils.getErrorMessage(e));
        } catch (Exception e) {
            LogManager.LogEA(className, "bug", ViewUtils.getErrorMessage(e));
        }
        // Reached only after a caught exception, so the widget gets null for this position.
        return null;
    }
}
