package com.zalrovan.warfacewidget.videos.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.OnTaskCompleted;
import com.zalrovan.warfacewidget.core.Parser;
import com.zalrovan.warfacewidget.core.RequestTask;
import com.zalrovan.warfacewidget.core.utils.TimeDateUtils;
import com.zalrovan.warfacewidget.videos.data.VideosParser;

import java.util.Date;
import java.util.Locale;

public class VideosRequestTask extends RequestTask {
    public static final String className = VideosRequestTask.class.getCanonicalName();

    private VideosParser videosParser;

    public VideosRequestTask(OnTaskCompleted onTaskCompleted, Context context, Intent intent) {
        super(onTaskCompleted, context, intent);
        videosParser = new VideosParser(this.intent.getExtras().getBoolean(Parser.KEY_INTENT_RESTORE));
    }

    @Override
    protected Integer doInBackground(Void... paramas) {
        try {
            videosParser.saveData("http://wf.mail.ru/download_media/video");
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
            return videosParser.getStateRequest();
        }

        return videosParser.getStateRequest();
    }

    @Override
    protected void onPostExecute(Integer result) {
        intent.putExtra(WidgetProvider.TYPE_LIST, WidgetProvider.VIDEOS_TYPE_LIST);
        if (!videosParser.isRestoreKey()) {
            intent.putExtra(Parser.KEY_INTENT_RESTORE, false);
        }

        WidgetProvider.setTypeCurrentService(WidgetProvider.VIDEOS_TYPE_LIST);
        super.onPostExecute(result);
    }

    public static void setWidgetState(RemoteViews updateViews, int result) {
        updateViews.setEmptyView(R.id.videos_list_widget_layout_videos_listview, R.id.videos_list_widget_layout_empty_textview);
        updateViews.setTextViewText(R.id.videos_list_widget_layout_empty_textview,
                (result == Parser.REQUEST_FAILED || result == Parser.DB_INVALID) ?
                        AppManager.getContext().getResources().getText(R.string.errorTextView) : (AppManager.getContext().getResources().getText(R.string.videos_list_widget_empty_textview)));

        try {
            Date lastUpdateDate = AppManager.getDatabase().getVideosTable().getLastUpdate();
            String date = String.format("%s", (lastUpdateDate.equals(new Date(0)) ? "" : TimeDateUtils.getDateByLocale(lastUpdateDate, new Locale(AppManager.getLocaleManager().getCurrentUILangId()),
                            "dd.MM.yy")));

            updateViews.setTextViewText(R.id.widget_control_panel_date_TextView, date);

            LogManager.LogV(className, LogManager.getExecuteMethodName(), result == Parser.REQUEST_COMPLETED,
                    result == Parser.REQUEST_FAILED, updateViews);
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}
