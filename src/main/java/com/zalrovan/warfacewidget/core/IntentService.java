/*
 * Handles intents on the worker thread of Android's IntentService, acting only when the action
 * extra matches the videos-read action. It saves a video's read flag in the videos table, keyed by
 * its URL, then refreshes the widget and logs the change. Any exception is logged and swallowed.
 */
package com.zalrovan.warfacewidget.core;

import android.content.ContentValues;
import android.content.Intent;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.data.sql.VideosTable;

public class IntentService extends android.app.IntentService {

	public static String className = IntentService.class.getCanonicalName();
	public static String KEY_INTENTSERVICE = String.format("%s.%s",
			IntentService.className, "KEY_INTENTSERVICE");

	public static String UPDATE_VIDEOS_READ = String.format("%s.%s",
			IntentService.className, "UPDATE_VIDEOS_READ");

	public IntentService() {
		super(className);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// getExtras returns null for an intent without extras; the resulting exception is
			// caught below and only logged.
			if (intent.getExtras().get(KEY_INTENTSERVICE) != null) {
				if (intent.getExtras().get(KEY_INTENTSERVICE)
						.equals(UPDATE_VIDEOS_READ)) {
					String url = intent.getStringExtra(VideosTable.FIELD_URL);
					// A missing read extra defaults to true, so an intent carrying only a URL
					// marks that video as read.
					Boolean read = intent.getBooleanExtra(VideosTable.FIELD_READ, true);
					ContentValues dataToInsert = new ContentValues();
					dataToInsert.put(VideosTable.FIELD_URL, url);
					dataToInsert.put(VideosTable.FIELD_READ, read);
					AppManager.getDatabase().getVideosTable()
							.updateOrInsert(dataToInsert);
					// The refresh comes after the database write so the widget picks up the new
					// read state.
					WidgetProvider.refreshWidget(intent);
					LogManager.LogVA(className, intent, UPDATE_VIDEOS_READ,
							url, read);
				}

			}

		} catch (Exception e) {
			// Failures are printed and logged only; the intent is not retried.
			e.printStackTrace();
			LogManager.LogEA(className, e.getLocalizedMessage());
		}
	}

	@Override
	public void onDestroy() {
		LogManager.LogVA(className);
		super.onDestroy();
	}
}
