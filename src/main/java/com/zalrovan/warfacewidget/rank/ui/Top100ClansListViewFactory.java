/*
 * Supplies widget list rows for the clan ladder from HTML cached in the rank table under one fixed
 * ladder URL. The constructor parses the stored page once into listTop100ClansItems and sets
 * count, capped at the configured result count. getViewAt then fills one row layout per position
 * from that list, and constructor failures are logged and swallowed.
 */
package com.zalrovan.warfacewidget.rank.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.ListViewFactory;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.data.sql.RankTable;
import com.zalrovan.warfacewidget.rank.data.Top100ClansItem;
import com.zalrovan.warfacewidget.rank.data.Top100ClansParser;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class Top100ClansListViewFactory extends ListViewFactory {

    public static String className = Top100ClansListViewFactory.class.getCanonicalName();
    /**
     * Starts empty so size() and getViewAt still work when loading in the constructor fails.
     */
    private ArrayList<Top100ClansItem> listTop100ClansItems = new ArrayList<>();

    public Top100ClansListViewFactory(Context ctxt, Intent intent) {
        super(ctxt, intent);
        try {
            final Top100ClansParser parser = new Top100ClansParser();
            final Cursor cursor = AppManager.getDatabase().getRankTable().getRankByUrl("http://wf.mail.ru/dynamic/ajax/index.php?do=get_ladder_info&server=3&category=3&subcategory=1");

            // Each cursor row replaces the list instead of appending to it, so when several rows
            // match, only the last page parsed is kept.
            while (cursor != null && cursor.moveToNext()) {
                listTop100ClansItems = parser.parseXML(Jsoup.parse(cursor.getString(cursor.getColumnIndex(RankTable.FIELD_HTML.trim()))), AppManager.getTop100Settings().getResultItemsCount());
            }
            // count is the smaller of the parsed size and the setting: 100 parsed items with a
            // setting of 20 give 20, and 15 parsed items give 15.
            count = listTop100ClansItems.size();
            if (listTop100ClansItems.size() > AppManager.getTop100Settings().getResultItemsCount()) {
                count = AppManager.getTop100Settings().getResultItemsCount();
            }

            cursor.close();
            LogManager.LogV(className, LogManager.getExecuteMethodName(),
                    ((cursor == null) ? (cursor == null) : cursor.toString()),
                    ((ctxt == null) ? (ctxt == null) : ctxt.toString()), count);
        } catch (Exception e) {
            LogManager.LogEA(className, "bug", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        try {
            final RemoteViews widgetItem = new RemoteViews(context.getPackageName(), R.layout.top100clans_list_item_widget_layout);
            LogManager.LogV(className, LogManager.getExecuteMethodName(), position, count);

            // An empty list returns the row layout with its text left unset. A position past the
            // list end throws IndexOutOfBoundsException, which the catch below turns into null.
            if (listTop100ClansItems != null && !listTop100ClansItems.isEmpty() && listTop100ClansItems.get(position) != null) {
                widgetItem.setTextViewText(R.id.widget_rank_top100clans_list_item_clanname, listTop100ClansItems.get(position).getClanName());
                widgetItem.setTextViewText(R.id.widget_rank_top100clans_list_item_ownernickname, listTop100ClansItems.get(position).getOwnerNickname());
                // The three position values are formatted through %s so they display as their
                // decimal text.
                widgetItem.setTextViewText(R.id.widget_rank_top100clans_list_item_pos, String.format("%s", listTop100ClansItems.get(position).getPos()));
                widgetItem.setTextViewText(R.id.widget_rank_top100clans_list_item_pos2, String.format("%s", listTop100ClansItems.get(position).getPos2()));
                widgetItem.setTextViewText(R.id.widget_rank_top100clans_list_item_pos3, String.format("%s", listTop100ClansItems.get(position).getPos3()));
            }

            return widgetItem;
        } catch (NumberFormatException e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
        }
        return null;
    }
}
