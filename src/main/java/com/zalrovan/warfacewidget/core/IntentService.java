package com.zalrovan.warfacewidget.core;

import android.content.ContentValues;
import android.content.Intent;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.WidgetProvider;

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
			if (intent.getExtras().get(KEY_INTENTSERVICE) != null) {
				if (intent.getExtras().get(KEY_INTENTSERVICE)
						.equals(UPDATE_VIDEOS_READ)) {
					String url = intent.getStringExtra("url ");
					Boolean read = intent.getBooleanExtra("read ", true);
					ContentValues dataToInsert = new ContentValues();
					dataToInsert.put("url ", url);
					dataToInsert.put("read ", read);
					AppManager.getDatabase().getVideosTable()
							.updateOrInsert(dataToInsert);
					WidgetProvider.refreshWidget(intent);
					LogManager.LogVA(className, intent, UPDATE_VIDEOS_READ,
							url, read);
				}

			}

		} catch (Exception e) {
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
