/*
 * Feeds the wiki list of a widget. The constructor reads every row's id and title from the wiki
 * table into two parallel lists and sets count. getViewAt turns a position into a row that shows
 * the title, and its click fill-in intent carries the row's id under WikiActivity's key.
 */
package com.zalrovan.warfacewidget.wiki.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.ListViewFactory;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.data.sql.WikiTable;

import java.util.ArrayList;

public class WikiListViewFactory extends ListViewFactory {
    public static String className = WikiListViewFactory.class.getCanonicalName();

    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public WikiListViewFactory(Context ctxt, Intent intent) {
        super(ctxt, intent);
        try {
            // The data is loaded once, at construction; the inherited onDataSetChanged does
            // nothing, so new rows need a new factory. If the query fails, the error is logged and
            // count stays 0, so the list shows nothing.
            Cursor cursor = AppManager.getDatabase().getWritableDatabase().query(WikiTable.TABLE_NAME,
                    new String[]{WikiTable.FIELD_ID, WikiTable.FIELD_TITLE}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Column names are trimmed for the lookup. ids and titles grow in step, so index i
                // of one matches index i of the other.
                ids.add(cursor.getInt(cursor.getColumnIndex(WikiTable.FIELD_ID.trim())));
                titles.add(cursor.getString(cursor.getColumnIndex(WikiTable.FIELD_TITLE.trim())));
            }
            cursor.close();
            count = ids.size();
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.wiki_item_widget_layout);
        row.setTextViewText(R.id.textView1, titles.get(position));

        Intent i = new Intent();
        i.putExtra(WikiActivity.KEY_INTENT_ID, ids.get(position));
        // This fill-in intent is merged into the pending intent template set on the widget list,
        // so a click delivers the row's id.
        row.setOnClickFillInIntent(R.id.wiki_item_widget_layout, i);
        return row;
    }
}
