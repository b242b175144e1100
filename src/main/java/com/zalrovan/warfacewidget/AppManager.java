/*
 * Serves as a process-wide registry. Static fields hold the application context, the locale
 * manager, the settings objects created on first use, and the database. The class also runs as a
 * sticky started service that reapplies locale settings when the configuration changes. Init must
 * run first, because the locale calls and the database both need the context it stores.
 * WidgetApplication.onCreate starts this service and then calls Init.
 */
package com.zalrovan.warfacewidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.zalrovan.warfacewidget.core.Database;
import com.zalrovan.warfacewidget.core.LocaleManager;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.MainTimer;
import com.zalrovan.warfacewidget.core.settings.FinderSettings;
import com.zalrovan.warfacewidget.core.settings.GeneralSettings;
import com.zalrovan.warfacewidget.core.settings.NewsSettings;
import com.zalrovan.warfacewidget.core.settings.Top100Settings;

public class AppManager extends Service {
	public static final String className = AppManager.class.getCanonicalName();

	private static Context msAppContext = null;
	private static LocaleManager msLocaleManager = null;
	private static GeneralSettings msGeneralSettings = null;
	private static NewsSettings msNewsSettings = null;
	private static FinderSettings msFinderSettings = null;
	private static Top100Settings msTop100Settings = null;
	private static Database msDatabase = null;

	public static Context getContext() {
		return msAppContext;
	}

	public static void Init(Context context) throws Exception {
		// Stored before any other step because updateLocale below reads it back through
		// getContext, and fails on a null context.
		msAppContext = context;
		if (AppManager.getGeneralSettings().isAutodetectRegion()) {
			AppManager.getLocaleManager().setupServerLocaleSettings();
		}
		MainTimer.runTimer();
		AppManager.getLocaleManager().updateLocale();
		// Created last, so getDatabase returns null until Init gets this far, and stays null if an
		// earlier step throws.
		msDatabase = new Database(msAppContext);
	}

	public static LocaleManager getLocaleManager() throws Exception {
		// Double-checked locking on AppManager.class: once the object exists, the outer test skips
		// the lock, and the inner test stops two threads that both saw null from building two
		// instances. The other getters repeat this pattern.
		if (msLocaleManager == null) {
			synchronized (AppManager.class) {
				if (msLocaleManager == null) {
					msLocaleManager = new LocaleManager();
				}
			}
		}
		return msLocaleManager;
	}

	public static GeneralSettings getGeneralSettings() throws Exception {
		if (msGeneralSettings == null) {
			synchronized (AppManager.class) {
				if (msGeneralSettings == null) {
					msGeneralSettings = new GeneralSettings();
				}
			}
		}
		return msGeneralSettings;
	}
	
	public static NewsSettings getNewsSettings() {
		if (msNewsSettings == null) {
			synchronized (AppManager.class) {
				if (msNewsSettings == null) {
					msNewsSettings = new NewsSettings();
				}
			}
		}
		return msNewsSettings;
	}
	
	
	public static FinderSettings getFinderSettings() {
		if (msFinderSettings == null) {
			synchronized (AppManager.class) {
				if (msFinderSettings == null) {
					msFinderSettings = new FinderSettings();
				}
			}
		}
		return msFinderSettings;
	}
	
	public static Top100Settings getTop100Settings() {
		if (msTop100Settings == null) {
			synchronized (AppManager.class) {
				if (msTop100Settings == null) {
					msTop100Settings = new Top100Settings();
				}
			}
		}
		return msTop100Settings;
	}
	
	public static Database getDatabase() {
		return msDatabase;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the stored UI language to the resources, then, with autodetect on, rewrites
		// the server region and language. Failures are logged and swallowed so super still runs.
		try {
			AppManager.getLocaleManager().updateLocale();
			if (AppManager.getGeneralSettings().isAutodetectRegion()) {
				AppManager.getLocaleManager().setupServerLocaleSettings();
			}
		} catch (Exception e) {
			LogManager.LogE(className, LogManager.getExecuteMethodName(),
					e.getMessage());
			e.printStackTrace();
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only ever started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it kills it.
		return START_STICKY;
	}
}
