/*
 * Prepares the app at process start: it creates the storage folders from WidgetProvider's paths,
 * starts the AppManager service and initializes its static state, and points the cache directory
 * at the app's own folder when that folder exists.
 */
package com.zalrovan.warfacewidget;

import android.app.Application;
import android.content.Intent;

import com.zalrovan.warfacewidget.core.LogManager;

import java.io.File;

public class WidgetApplication extends Application {

	public static final String MARKET_URI = "market://details?id=com.zalrovan.warfacewidget";
	public static final String MARKET_LINK = "https://play.google.com/store/apps/details?id=com.zalrovan.warfacewidget";
	
	public static final String className = WidgetApplication.class
			.getCanonicalName();

	@Override
	public void onCreate() {
		super.onCreate();
		// Any exception from these steps is logged and swallowed, so the process keeps running
		// with whatever setup finished before the failure.
		try {
			createFolders();
			startService(new Intent(this, AppManager.class));
			AppManager.Init(this.getApplicationContext());
			LogManager.LogVA(className, "start");
		} catch (Exception e) {
			LogManager.LogE(className, LogManager.getExecuteMethodName(), "bug", e.getMessage());
			e.printStackTrace();
		}
	}

	public void initCacheDir() {

	}

	public void createFolders() {

		File f;
		// mkdir creates only the last path level, so the root needs its parent to exist already;
		// the folders below use mkdirs, which also creates missing parents.
		f = new File(String.format("%s", WidgetProvider.ROOT_PATH));
		if (!f.exists())
			f.mkdir();

		f = new File(String.format("%s", WidgetProvider.IMG_PATH));
		if (!f.exists())
			f.mkdirs();
		
		f = new File(String.format("%s", WidgetProvider.NEWS_PATH));
		if (!f.exists())
			f.mkdirs();
		
		f = new File(String.format("%s", WidgetProvider.VIDEOS_PATH));
		if (!f.exists())
			f.mkdirs();

		f = new File(String.format("%s", WidgetProvider.CACHE_PATH));
		if (!f.exists()) {
			f.mkdirs();
		}
		
		f = new File(String.format("%s", WidgetProvider.WIKI_PATH));
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	@Override
	public File getCacheDir() {
		// Falls back to the platform cache directory when CACHE_PATH is absent, for example after
		// createFolders failed to make it.
		File f = new File(WidgetProvider.CACHE_PATH);
		if (!f.exists()) {
			f = super.getCacheDir();
		}
		return f;
	}
}
