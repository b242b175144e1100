/*
 * Runs a home-screen widget that shows one of four content lists (news, top 100, videos, wiki) in
 * a shared frame with tab, refresh, settings and info buttons. Each button click comes back here
 * as a broadcast with one of this class's action strings. Tab clicks are re-sent as
 * RESTORE_ACTION, and refresh clicks arrive as UPDATE_ACTION; both start a request task for the
 * chosen list. When a task reports back through onTaskCompleted, the matching init method builds
 * the RemoteViews and binds the list service. On the first own action, before the cache directory
 * and database exist, startupWidget copies the packaged assets and then re-sends that same
 * broadcast.
 */
package com.zalrovan.warfacewidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrovan.warfacewidget.core.Database;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.OnTaskCompleted;
import com.zalrovan.warfacewidget.core.Parser;
import com.zalrovan.warfacewidget.core.utils.FilesUtils;
import com.zalrovan.warfacewidget.news.data.NewsParser;
import com.zalrovan.warfacewidget.news.ui.NewsActivity;
import com.zalrovan.warfacewidget.news.ui.NewsListViewService;
import com.zalrovan.warfacewidget.news.ui.NewsRequestTask;
import com.zalrovan.warfacewidget.rank.ui.Top100ListViewService;
import com.zalrovan.warfacewidget.rank.ui.Top100RequestTask;
import com.zalrovan.warfacewidget.ui.AboutActivity;
import com.zalrovan.warfacewidget.ui.RatingActivity;
import com.zalrovan.warfacewidget.ui.YouTubeVideoPlayerActivity;
import com.zalrovan.warfacewidget.ui.configuration.ConfigurationActivity;
import com.zalrovan.warfacewidget.videos.data.VideosParser;
import com.zalrovan.warfacewidget.videos.ui.VideosListViewService;
import com.zalrovan.warfacewidget.videos.ui.VideosRequestTask;
import com.zalrovan.warfacewidget.wiki.data.WikiWidgetRequestTask;
import com.zalrovan.warfacewidget.wiki.ui.WikiActivity;
import com.zalrovan.warfacewidget.wiki.ui.WikiListViewService;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

/**
 * Acts both as the widget's broadcast receiver and as the completion listener handed to every
 * request task it starts.
 */
public class WidgetProvider extends AppWidgetProvider implements OnTaskCompleted {
	
	/**
	 * Prefix for every action and list-type string below, so they cannot collide with other apps'
	 * action strings.
	 */
	public static String className = WidgetProvider.class.getCanonicalName();
	
	/**
	 * Each value is the class name plus a suffix, for example
	 * "com.zalrovan.warfacewidget.WidgetProvider.UPDATE_ACTION". onReceive tells actions apart by
	 * comparing these strings by value.
	 */
	public static String UPDATE_ACTION = String.format("%s.UPDATE_ACTION", className);
	public static String RESTORE_ACTION = String.format("%s.RESTORE_ACTION", className);
	
	public static String SETTINGS_ACTION = String.format("%s.SETTINGS_ACTION", className);
	public static String INFO_ACTION = String.format("%s.INFO_ACTION", className);

    /**
     * Tab actions. onReceive turns each one into a RESTORE_ACTION broadcast that carries the
     * matching *_TYPE_LIST value.
     */
    public static String TOP100_LIST_ACTION = String.format("%s.TOP100_LIST_ACTION", className);
	public static String NEWS_LIST_ACTION = String.format("%s.NEWS_LIST_ACTION", className);
    public static String VIDEOS_LIST_ACTION = String.format("%s.VIDEOS_LIST_ACTION", className);

    /**
     * Sent by the "more info" link of the top 100 layout; it opens RatingActivity.
     */
    public static String MORE_INFO_RATING_ACTION = String.format("%s.MORE_INFO_RATING_ACTION", className);

    public static String WIKI_ACTION = String.format("%s.WIKI_ACTION", className);

	/**
	 * Resolves to "/mnt/sdcard/Android/data/com.zalrovan.warfacewidget"; the asset copy in
	 * startupWidget writes into this directory.
	 */
	public static final String ROOT_PATH = String.format("%s/Android/data/%s", "/mnt/sdcard", WidgetProvider.class.getPackage().getName());
	public static final String CACHE_PATH = String.format("%s/cache", ROOT_PATH);
	public static final String IMG_PATH = String.format("%s/img", ROOT_PATH);
	/**
	 * The cache folders nest under each other, so RSSITEMLOGO_PATH is ROOT_PATH +
	 * "/cache/news/rssitemlogo".
	 */
	public static final String NEWS_PATH = String.format("%s/news", CACHE_PATH);
	public static final String VIDEOS_PATH = String.format("%s/videos", CACHE_PATH);
	public static final String RSSITEMLOGO_PATH = String.format("%s/rssitemlogo", NEWS_PATH);
    public static final String WIKI_PATH = String.format("%s/wiki", CACHE_PATH);

    /**
     * TYPE_LIST is the extra key. The four values after it name the list a widget shows, and they
     * drive every branch in onReceive and onTaskCompleted.
     */
    public static final String TYPE_LIST = String.format("%s.TYPE_LIST", className);
    public static final String NEWS_TYPE_LIST = String.format("%s.NEWS_TYPE_LIST", className);
    public static final String TOP100_TYPE_LIST = String.format("%s.TOP100_TYPE_LIST", className);
    public static final String VIDEOS_TYPE_LIST = String.format("%s.VIDEO_TYPE_LIST", className);
    public static final String WIKI_TYPE_LIST = String.format("%s.WIKI_TYPE_LIST", className);
	
	/**
	 * Reloads the general settings before reading them, so the value saved last by
	 * setTypeCurrentService is returned. Any exception is logged and yields null; refreshWidget
	 * then broadcasts a RESTORE with a null TYPE_LIST, which matches no branch in onReceive.
	 */
	public static String getTypeCurrentService() {
		String value = null;
        try {
        	AppManager.getGeneralSettings().load();
            value = AppManager.getGeneralSettings().getTypeCurrentService();
        } catch (Exception e) {
        	LogManager.LogEA(className, e.getLocalizedMessage());
            e.printStackTrace();
        }
        return value;
    }
	
	/**
	 * Persists the choice right away, because refreshWidget reads it back from storage and not
	 * from memory. A failed save is only logged.
	 */
	public static void setTypeCurrentService(String value) {
        try {
        	AppManager.getGeneralSettings().setTypeCurrentService(value);
        	AppManager.getGeneralSettings().save();
        } catch (Exception e) {
        	LogManager.LogEA(className, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

	/**
	 * Handed as the last argument to FilesUtils.copyDirectory during the first-run asset copy.
	 */
	String[] ignoreList = {"images", "sounds", "webkit", "kioskmode"};

	@Override
	public void onEnabled(Context ctx)
	{
		// The ternary logs the boolean true when ctx is null, and the context's string form
		// otherwise.
		LogManager.LogVA(className, ctx ==  null ? (ctx == null) : ctx.toString());
		super.onEnabled(ctx);
	}

	/**
	 * True only when an own action arrives and either the cache directory or the database file is
	 * missing. Standard widget broadcasts therefore never trigger the asset copy.
	 */
	public boolean needInit(Intent i) {
		return (!new File(CACHE_PATH).exists() || !new File(Database.DB_NAME).exists()) && isOwnAction(i.getAction());
	}
	
	/**
	 * WIKI_ACTION is not in this set, so a wiki tab click never starts the first-run copy.
	 */
	public boolean isOwnAction(String action) {
		return (
			action.equals(UPDATE_ACTION) || 
			action.equals(RESTORE_ACTION) || 
			action.equals(SETTINGS_ACTION) || 
			action.equals(INFO_ACTION) ||
            action.equals(NEWS_LIST_ACTION) ||
            action.equals(MORE_INFO_RATING_ACTION) ||
            action.equals(TOP100_LIST_ACTION) ||
            action.equals(VIDEOS_LIST_ACTION)
		);
	}
	
	/**
	 * Dispatches on the intent's action. Update and restore start an asynchronous request task.
	 * Tab actions re-broadcast as a restore for the chosen list. Settings, info and rating open
	 * activities. Any exception in these branches is caught and logged, so the base class still
	 * gets the intent afterwards.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        try {
            // Falls back to INVALID_APPWIDGET_ID when a broadcast carries no widget id, for
            // example a system broadcast.
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            LogManager.LogVA(className, context ==  null ? (context == null) : context.toString(), intent == null ? (intent == null) : intent.toString(), widgetId);

            // after the first-run copy the same intent comes again, it is handled then
            if (needInit(intent)) { startupWidget(intent, AppManager.getContext()); return; }
            // Reaching this line means needInit was false, so the cached files and the database
            // are already in place.
            LogManager.LogEA(className, "receive after startup (if else)", intent.getAction());

            // UPDATE and RESTORE differ only in the KEY_INTENT_RESTORE flag handed to the task,
            // false here and true there. The copied intent keeps the widget id and TYPE_LIST, and
            // setClass retargets it at the list's RemoteViewsService for later binding.
            if (UPDATE_ACTION.equals(intent.getAction())) {
                // Copying leaves the incoming broadcast intent untouched while the copy is
                // retargeted and given extras.
                Intent svcIntent = new Intent(intent);
                String valueTypeList = (String) svcIntent.getExtras().get(TYPE_LIST);
                if (valueTypeList != null && valueTypeList.equals(NEWS_TYPE_LIST)) {
                    svcIntent.setClass(context, NewsListViewService.class);
                    svcIntent.putExtra(Parser.KEY_INTENT_RESTORE, false);
                    new NewsRequestTask(this, context, svcIntent).execute();
                } else if (valueTypeList != null && valueTypeList.equals(TOP100_TYPE_LIST)) {
                    svcIntent.setClass(context, Top100ListViewService.class);
                    svcIntent.putExtra(Parser.KEY_INTENT_RESTORE, false);
                    new Top100RequestTask(this, context, svcIntent).execute();
                } else if (valueTypeList != null && valueTypeList.equals(VIDEOS_TYPE_LIST)) {
                    svcIntent.setClass(context, VideosListViewService.class);
                    svcIntent.putExtra(Parser.KEY_INTENT_RESTORE, false);
                    new VideosRequestTask(this, context, svcIntent).execute();
                } else if (valueTypeList != null && valueTypeList.equals(WIKI_TYPE_LIST)) {
                    svcIntent.setClass(context, WikiListViewService.class);
                    svcIntent.putExtra(Parser.KEY_INTENT_RESTORE, false);
                    new WikiWidgetRequestTask(this, context, svcIntent).execute();
                }
            }
            else if (RESTORE_ACTION.equals(intent.getAction())) {
                // Same routing as UPDATE_ACTION, with KEY_INTENT_RESTORE set to true.
                Intent svcIntent = new Intent(intent);
                String valueTypeList = (String) svcIntent.getExtras().get(TYPE_LIST);
                if (valueTypeList != null && valueTypeList.equals(NEWS_TYPE_LIST)) {
                    svcIntent.setClass(context, NewsListViewService.class);
                    svcIntent.putExtra(Parser.KEY_INTENT_RESTORE, true);
                    new NewsRequestTask(this, context, svcIntent).execute();
                } else if (valueTypeList != null && valueTypeList.equals(TOP100_TYPE_LIST)) {
                    svcIntent.setClass(context, Top100ListViewService.class);
                    svcIntent.putExtra(Parser.KEY_INTENT_RESTORE, true);
                    new Top100RequestTask(this, context, svcIntent).execute();
                } else if (valueTypeList != null && valueTypeList.equals(VIDEOS_TYPE_LIST)) {
                    svcIntent.setClass(context, VideosListViewService.class);
                    svcIntent.putExtra(Parser.KEY_INTENT_RESTORE, true);
                    new VideosRequestTask(this, context, svcIntent).execute();
                } else if (valueTypeList != null && valueTypeList.equals(WIKI_TYPE_LIST)) {
                    svcIntent.setClass(context, WikiListViewService.class);
                    svcIntent.putExtra(Parser.KEY_INTENT_RESTORE, true);
                    new WikiWidgetRequestTask(this, context, svcIntent).execute();
                }
            }
            else if (SETTINGS_ACTION.equals(intent.getAction())) {
                // Carries the widget id to ConfigurationActivity, so the settings apply to the
                // widget that was clicked.
                Intent i = new Intent(intent);
                i.setClass(context, ConfigurationActivity.class);
                // A receiver has no activity task of its own, so the platform requires NEW_TASK to
                // start an activity from here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // Using the intent's own URI as data makes the activity intent distinct for each
                // widget and action.
                i.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                context.startActivity(i);
            }
            else if (INFO_ACTION.equals(intent.getAction())) {
                Intent i = new Intent(intent);
                i.setClass(context, AboutActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (TOP100_LIST_ACTION.equals(intent.getAction())) {
                // A tab click does not fetch anything directly. It sends a RESTORE_ACTION to this
                // provider for the chosen list and widget, so the RESTORE branch does the work on
                // the next receive.
                Intent refreshIntent = new Intent(AppManager.getContext(), WidgetProvider.class);
                refreshIntent.setAction(RESTORE_ACTION);
                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                refreshIntent.putExtra(TYPE_LIST, TOP100_TYPE_LIST);
                // The data URI encodes the action and extras, so restore broadcasts for different
                // widgets or lists stay distinct intents.
                refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
                AppManager.getContext().sendBroadcast(refreshIntent);
            } else if (NEWS_LIST_ACTION.equals(intent.getAction())) {
                Intent refreshIntent = new Intent(AppManager.getContext(), WidgetProvider.class);
                refreshIntent.setAction(RESTORE_ACTION);
                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                refreshIntent.putExtra(TYPE_LIST, NEWS_TYPE_LIST);
                refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
                AppManager.getContext().sendBroadcast(refreshIntent);
            } else if (VIDEOS_LIST_ACTION.equals(intent.getAction())) {
                Intent refreshIntent = new Intent(AppManager.getContext(), WidgetProvider.class);
                refreshIntent.setAction(RESTORE_ACTION);
                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                refreshIntent.putExtra(TYPE_LIST, VIDEOS_TYPE_LIST);
                refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
                AppManager.getContext().sendBroadcast(refreshIntent);
            } else if (MORE_INFO_RATING_ACTION.equals(intent.getAction())) {
                // Opens RatingActivity the same way settings opens ConfigurationActivity, with
                // NEW_TASK and the widget id attached.
                Intent i = new Intent(intent);
                i.setClass(context, RatingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                i.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                context.startActivity(i);
            } else if (WIKI_ACTION.equals(intent.getAction())) {
                // Same re-broadcast pattern as the other tab actions, using WIKI_TYPE_LIST.
                Intent refreshIntent = new Intent(AppManager.getContext(), WidgetProvider.class);
                refreshIntent.setAction(RESTORE_ACTION);
                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                refreshIntent.putExtra(TYPE_LIST, WIKI_TYPE_LIST);
                refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
                AppManager.getContext().sendBroadcast(refreshIntent);
            }
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
        }
		// Lets AppWidgetProvider route the standard widget broadcasts to onUpdate, onDeleted,
		// onEnabled and onDisabled. The early return for needInit skips this call, but only own
		// actions can reach that return.
		super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Runs for each placed instance, for example ids {5, 9}. The current service is reset to
		// NEWS_TYPE_LIST and saved, then refreshWidget sends one RESTORE broadcast per id carrying
		// that type.
		LogManager.LogV(className, LogManager.getExecuteMethodName(), ctx ==  null ? (ctx == null) : ctx.toString(), appWidgetManager == null ? (appWidgetManager == null) : appWidgetManager.toString(), appWidgetIds.toString());
		// Restore every widget with the news list
		for (int i = 0; i < appWidgetIds.length; i++) {
			int widgetId = appWidgetIds[i];
			LogManager.LogV(className, LogManager.getExecuteMethodName(), widgetId);
		    // Only the widget id matters here, because refreshWidget builds its own broadcast and
		    // reads just that extra.
		    Intent refreshIntent = new Intent(AppManager.getContext(), WidgetProvider.class);
		    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		    // Must come before refreshWidget, which reads the type back from settings to fill
		    // TYPE_LIST.
		    setTypeCurrentService(WidgetProvider.NEWS_TYPE_LIST);
		    refreshWidget(refreshIntent);
		}
		super.onUpdate(ctx, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		LogManager.LogV(className, LogManager.getExecuteMethodName(), context ==  null ? (context == null) : context.toString(), appWidgetIds.toString());
		super.onDeleted(context, appWidgetIds);
	}
	
	/**
	 * Counts the placed instances of this provider; returns 0 when none is on the home screen.
	 */
	public static int getCountWidgets() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance( AppManager.getContext());
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName( AppManager.getContext(), WidgetProvider.class));
        return widgetIds.length;
    }
	
	@Override
	public void onDisabled(Context ctx) {
		LogManager.LogV(className, LogManager.getExecuteMethodName(), ctx ==  null ? (ctx == null) : ctx.toString());
		super.onDisabled(ctx);
	}


    /**
     * Called when a request task finishes. It picks the layout builder by the intent's TYPE_LIST;
     * a value matching none of the four types leaves the widget unchanged.
     */
    @Override
    public void onTaskCompleted(Intent intent, Context context) {
        LogManager.LogV(className, LogManager.getExecuteMethodName(), context == null ? (context == null) : context.toString(),
                intent == null ? (intent == null) : intent.toString(), intent.toString(), intent.getStringExtra(TYPE_LIST));
        // getStringExtra returns null when TYPE_LIST is absent, and equals on it throws; nothing
        // here catches that.
        if (intent.getStringExtra(TYPE_LIST).equals(WidgetProvider.NEWS_TYPE_LIST))
            initNewsListWidget(intent, context);
        else if (intent.getStringExtra(TYPE_LIST).equals(WidgetProvider.TOP100_TYPE_LIST))
            initTop100ListWidget(intent, context);
        else if (intent.getStringExtra(TYPE_LIST).equals(WidgetProvider.VIDEOS_TYPE_LIST))
            initVideosListWidget(intent, context);
        else if (intent.getStringExtra(TYPE_LIST).equals(WIKI_TYPE_LIST))
            initWikiWidget(intent, context);
    }

    /**
     * Shows a "please wait" startup layout with the progress bar and no update button. It then
     * copies the packaged assets into ROOT_PATH off the main thread. When the copy is done it
     * re-sends the original intent, so onReceive runs again and, once the files exist, handles the
     * action normally.
     */
    public void startupWidget(final Intent intent, final Context context) throws InterruptedException {
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        LogManager.LogEA(className, widgetId);
        // Built from the same frame layout as every list view; only the content_layout child
        // changes.
        RemoteViews widget = new RemoteViews(context.getPackageName(), com.zalrovan.warfacewidget.R.layout.widget);
        RemoteViews newsListView = new RemoteViews(context.getPackageName(), com.zalrovan.warfacewidget.R.layout.startup_widget_layout);
        widget.removeAllViews(com.zalrovan.warfacewidget.R.id.content_layout);
        widget.addView(com.zalrovan.warfacewidget.R.id.content_layout, newsListView);
        widget.setTextViewText(com.zalrovan.warfacewidget.R.id.TextView, AppManager.getContext().getString(R.string.init_widget_please_wait));
        widget.setViewVisibility(com.zalrovan.warfacewidget.R.id.update_progress_bar, View.VISIBLE);
        widget.setViewVisibility(com.zalrovan.warfacewidget.R.id.update_button, View.GONE);
        // Pushed at once, so the user sees the wait state while the copy runs.
        manager.updateAppWidget(widgetId, widget);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a worker thread, because copying a whole asset tree would block the
                // receiver's main thread.
                FilesUtils.copyDirectory(WidgetProvider.class.getPackage().getName(), ROOT_PATH, AppManager.getContext().getAssets(), Arrays.asList(ignoreList));
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                try {
                    // Runs on the main thread after the copy. The same intent comes back with its
                    // action and widget id intact, and needInit is checked again.
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Wires the six shared buttons in the frame to broadcasts back to this provider, each tagged
     * with the widget id. All share request code 0 with FLAG_UPDATE_CURRENT. getPendingIntent
     * gives each intent a distinct data URI, so they stay separate PendingIntents instead of
     * replacing one another.
     */
    public void initWidget(final Intent intent, final Context context, RemoteViews widget) {
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        PendingIntent newsPendingIntent = PendingIntent.getBroadcast(context, 0,
                getPendingIntent(context, WidgetProvider.class, WidgetProvider.NEWS_LIST_ACTION, widgetId, null),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setOnClickPendingIntent(R.id.widget_news_button, newsPendingIntent);

        PendingIntent top100PendingIntent = PendingIntent.getBroadcast(context, 0,
                getPendingIntent(context, WidgetProvider.class, WidgetProvider.TOP100_LIST_ACTION, widgetId, null),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setOnClickPendingIntent(R.id.widget_top100_button, top100PendingIntent);

        PendingIntent videosPendingIntent = PendingIntent.getBroadcast(context, 0,
                getPendingIntent(context, WidgetProvider.class, WidgetProvider.VIDEOS_LIST_ACTION, widgetId, null),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setOnClickPendingIntent(R.id.widget_videos_button, videosPendingIntent);

        PendingIntent settingsPendingIntent = PendingIntent.getBroadcast(context, 0,
                getPendingIntent(context, WidgetProvider.class, WidgetProvider.SETTINGS_ACTION, widgetId, null),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setOnClickPendingIntent(R.id.config_button, settingsPendingIntent);

        PendingIntent infoPendingIntent = PendingIntent.getBroadcast(context, 0,
                getPendingIntent(context, WidgetProvider.class, WidgetProvider.INFO_ACTION, widgetId, null),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setOnClickPendingIntent(R.id.info_button, infoPendingIntent);

        PendingIntent wikiAction = PendingIntent.getBroadcast(context, 0,
                getPendingIntent(context, WidgetProvider.class, WidgetProvider.WIKI_ACTION, widgetId, null),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setOnClickPendingIntent(R.id.widget_wiki_button, wikiAction);
    }

	/**
	 * Builds the news layout into the frame, binds the list to the service named in the intent,
	 * and wires the refresh button and the item tap template. Callers must pass the intent
	 * returned by the request task, already aimed at NewsListViewService.
	 */
	public void initNewsListWidget(Intent intent, Context context) {
		// Adds a random value to the adapter intent. Because the next line folds it into the data
		// URI, each call gives a new intent, and the platform does not reuse the cached list
		// adapter bound to an earlier, equal intent.
		intent.putExtra(NewsListViewService.UNIQUE_INTENT_KEY, new Random().nextDouble());
	    // Has to follow the random extra; if set first, the URI would not include the new value.
	    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
	  
	    Bundle bundle = new Bundle();
	    // The refresh button's UPDATE broadcast carries this TYPE_LIST, so onReceive knows which
	    // list to reload.
	    bundle.putString(TYPE_LIST, intent.getStringExtra(TYPE_LIST));
	    AppWidgetManager manager = AppWidgetManager.getInstance(context);
	    int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	  
	    RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget);
	    RemoteViews newsListView = new RemoteViews(context.getPackageName(), R.layout.news_list_widget_layout);
	    widget.removeAllViews(R.id.content_layout);
	    widget.addView(R.id.content_layout, newsListView);
	    
	    // The intent names the RemoteViewsService class that supplies the list rows.
	    widget.setRemoteAdapter(R.id.news_list_view, intent);
	  
	    //Refresh button
	    PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0,
	            getPendingIntent(context, WidgetProvider.class, WidgetProvider.UPDATE_ACTION, widgetId, bundle),
	            PendingIntent.FLAG_UPDATE_CURRENT);
	    widget.setOnClickPendingIntent(R.id.update_button, refreshPendingIntent);
	  
	    //List items open the news activity
	    PendingIntent newsListItem = PendingIntent.getActivity(context, 0,
	            getPendingIntent(context, NewsActivity.class, null, -1, null),
	            PendingIntent.FLAG_UPDATE_CURRENT);
	    // Action and widget id are left out (null and -1), so per-item fill-in intents merged into
	    // this template decide which news item NewsActivity opens.
	    widget.setPendingIntentTemplate(R.id.news_list_view, newsListItem);

        initWidget(intent, context, widget);

        // A missing result extra counts as REQUEST_COMPLETED. The state is set on the same
        // RemoteViews before it is pushed, so one update shows both the list and its status.
        NewsRequestTask.setWidgetState(widget, intent.getIntExtra(NewsParser.KEY_INTENT_RESULT, Parser.REQUEST_COMPLETED));

	    // Replaces the whole widget layout, so every click handler has to be set on this
	    // RemoteViews before this call.
	    manager.updateAppWidget(widgetId, widget);
	    LogManager.LogVA(className, intent);
	}

    /**
     * Same build steps as the news list, using the wiki grid layout and WikiActivity for grid item
     * taps.
     */
    public void initWikiWidget(Intent intent, Context context) {
        intent.putExtra(Top100ListViewService.UNIQUE_INTENT_KEY, new Random().nextDouble());
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        Bundle bundle = new Bundle();
        bundle.putString(TYPE_LIST, intent.getStringExtra(TYPE_LIST));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget);
        RemoteViews wikiWidgetLayout = new RemoteViews(context.getPackageName(), R.layout.wiki_widget_layout);
        widget.removeAllViews(R.id.content_layout);
        widget.addView(R.id.content_layout, wikiWidgetLayout);

        widget.setRemoteAdapter(R.id.gridview, intent);

        //Refresh button
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0,
                getPendingIntent(context, WidgetProvider.class, WidgetProvider.UPDATE_ACTION, widgetId, bundle),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setOnClickPendingIntent(R.id.update_button, refreshPendingIntent);

        //Grid items open the wiki activity
        PendingIntent wikiListItem = PendingIntent.getActivity(context, 0,
                getPendingIntent(context, WikiActivity.class, null, -1, null),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setPendingIntentTemplate(R.id.gridview, wikiListItem);

        initWidget(intent, context, widget);

        // Reads the result under NewsParser.KEY_INTENT_RESULT, defaulting to REQUEST_COMPLETED
        // when absent.
        WikiWidgetRequestTask.setWidgetState(widget, intent.getIntExtra(NewsParser.KEY_INTENT_RESULT, Parser.REQUEST_COMPLETED));

        manager.updateAppWidget(widgetId, widget);
    }

    /**
     * Same build steps as the news list. Taps on a video row open YouTubeVideoPlayerActivity
     * through the item template.
     */
    public void initVideosListWidget(Intent intent, Context context) {
        intent.putExtra(VideosListViewService.UNIQUE_INTENT_KEY, new Random().nextDouble());
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        Bundle bundle = new Bundle();
        bundle.putString(TYPE_LIST, intent.getStringExtra(TYPE_LIST));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget);
        RemoteViews videosListView = new RemoteViews(context.getPackageName(), com.zalrovan.warfacewidget.R.layout.videos_list_widget_layout);
        widget.removeAllViews(R.id.content_layout);
        widget.addView(R.id.content_layout, videosListView);

        widget.setRemoteAdapter(R.id.videos_list_widget_layout_videos_listview, intent);

        //Refresh button
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0,
                getPendingIntent(context, WidgetProvider.class, WidgetProvider.UPDATE_ACTION, widgetId, bundle),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setOnClickPendingIntent(R.id.update_button, refreshPendingIntent);

        //List items open the video player
        PendingIntent videosListItem = PendingIntent.getActivity(context, 0,
                getPendingIntent(context, YouTubeVideoPlayerActivity.class, null, -1, null),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setPendingIntentTemplate(R.id.videos_list_widget_layout_videos_listview, videosListItem);

        initWidget(intent, context, widget);

        // The result code is read under VideosParser.KEY_INTENT_RESULT, with REQUEST_COMPLETED
        // when the task set none.
        VideosRequestTask.setWidgetState(widget, intent.getIntExtra(VideosParser.KEY_INTENT_RESULT, Parser.REQUEST_COMPLETED));

        manager.updateAppWidget(widgetId, widget);
        LogManager.LogVA(className, intent);
    }

    /**
     * Same build steps as the news list, plus the "more info" link, which broadcasts
     * MORE_INFO_RATING_ACTION for this widget.
     */
    public void initTop100ListWidget(Intent intent, Context context) {
        intent.putExtra(Top100ListViewService.UNIQUE_INTENT_KEY, new Random().nextDouble());
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        Bundle bundle = new Bundle();
        bundle.putString(TYPE_LIST, intent.getStringExtra(TYPE_LIST));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget);
        RemoteViews top100ListView = new RemoteViews(context.getPackageName(), com.zalrovan.warfacewidget.R.layout.top100_list_widget_layout);
        widget.removeAllViews(R.id.content_layout);
        widget.addView(R.id.content_layout, top100ListView);

        widget.setRemoteAdapter(R.id.clans_list_View, intent);

        //Refresh button
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0,
                getPendingIntent(context, WidgetProvider.class, WidgetProvider.UPDATE_ACTION, widgetId, bundle),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setOnClickPendingIntent(R.id.update_button, refreshPendingIntent);
        
        //"More info" opens the rating activity
        PendingIntent moreInfoRatingAction = PendingIntent.getBroadcast(context, 0,
                getPendingIntent(context, WidgetProvider.class, WidgetProvider.MORE_INFO_RATING_ACTION, widgetId, null),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setOnClickPendingIntent(R.id.more_ratings, moreInfoRatingAction);
        // The label is set here from resources, together with its click handler.
        widget.setTextViewText(R.id.more_ratings, AppManager.getContext().getString(R.string.moreInfo));

        initWidget(intent, context, widget);

        // Uses Parser.KEY_INTENT_RESULT, with REQUEST_COMPLETED when absent.
        Top100RequestTask.setWidgetState(widget, intent.getIntExtra(Parser.KEY_INTENT_RESULT, Parser.REQUEST_COMPLETED));

        manager.updateAppWidget(widgetId, widget);
        LogManager.LogV(className, LogManager.getExecuteMethodName(), intent);
    }

	/**
	 * Returns a plain Intent aimed at cls, not a PendingIntent. Callers wrap it. For example,
	 * action NEWS_LIST_ACTION, id 7 and no bundle give an intent for WidgetProvider with that
	 * action, extra id 7, and data equal to its own intent: URI.
	 */
	public Intent getPendingIntent(Context context, Class<?> cls, String action, int widgetId, Bundle bundle) {
		Intent intent = new Intent(context, cls);
	    if (action != null) intent.setAction(action);
	    // Passing -1 leaves the id out, which the item templates use.
	    if (widgetId != -1) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	    if (bundle != null) intent.putExtras(bundle);
	    // Intent equality for PendingIntents ignores extras but compares data. Putting the full
	    // URI (action and extras) into data keeps intents that differ only in widget id or
	    // TYPE_LIST apart, even with request code 0.
	    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
	    return intent;
	}
	
	/**
	 * Static entry point that asks this provider to redraw one widget with the list type saved in
	 * settings. The work happens later, in onReceive's RESTORE branch.
	 */
	public static void refreshWidget(final Intent intent) {
	    try {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            // An intent without a widget id ends up in the catch below, so it is logged and no
            // broadcast is sent.
            if (widgetId == -1) {
                throw new Exception("bug - please add widget id to intent");
            }
            Intent refreshIntent = new Intent(AppManager.getContext(), WidgetProvider.class);
            refreshIntent.setAction(RESTORE_ACTION);
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Read back from settings here, so it matches the type saved last by
            // setTypeCurrentService.
            refreshIntent.putExtra(TYPE_LIST, getTypeCurrentService());
            refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
            AppManager.getContext().sendBroadcast(refreshIntent);
        } catch (Exception e) {
        	LogManager.LogEA(className, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
	
}
