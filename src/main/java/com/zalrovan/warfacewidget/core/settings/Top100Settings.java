/*
 * Holds the Top 100 screen state: result item count, selected server, category and class indices,
 * and the rank refresh step. Each value is stored as text in the inherited properties object. The
 * constructor calls init with the application context and then load, which replaces the field
 * defaults with stored values. save writes all five values back to a private app file.
 */
package com.zalrovan.warfacewidget.core.settings;

import android.content.Context;
import android.text.format.DateUtils;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.LogManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Top100Settings extends Settings {

	public static final String className = Top100Settings.class.getCanonicalName();

	private int resultItemsCount = 10;
	private int currentIndexServer = 0;
	/**
	 * Category indices start from this offset, so a fresh install selects category 1 rather than
	 * 0.
	 */
	int offsetIndexCategory = 1;
	/**
	 * Initializers run in declaration order, so this reads offsetIndexCategory after it is set and
	 * starts at 1.
	 */
	private int currentIndexCategory = offsetIndexCategory;
	private int currentIndexClass = 0;
	/**
	 * Defaults to one hour: 3,600,000 ms.
	 */
	private long stepUpdateTop100RankActivity = DateUtils.HOUR_IN_MILLIS;
	public static final String PREFS_FILE_NAME = "top100_settings.ini";

	public Top100Settings() {
		Context context = AppManager.getContext();
		// init comes before load because load reads the inherited properties.
		init(context);
		load();
	}

	public int getResultItemsCount() {
		return resultItemsCount;
	}

	public void setResultItemsCount(int resultItemsCount) {
		this.resultItemsCount = resultItemsCount;
	}

	@Override
	public void save() {
		Context context = AppManager.getContext();
		try {
			// MODE_PRIVATE replaces the previous file content on every save.
			FileOutputStream fos = context.openFileOutput(getPrefFileName(), Context.MODE_PRIVATE);

			properties.setProperty(getKey(R.string.key_prefs_finder_response_result_items_count), String.format("%s", resultItemsCount));
			properties.setProperty(getKey(R.string.key_prefs_top100_current_index_server), String.format("%s", getCurrentIndexServer()));
			properties
			.setProperty(getKey(R.string.key_prefs_top100_current_index_category), String.format("%s", getCurrentIndexCategory()));
			properties.setProperty(getKey(R.string.key_prefs_top100_current_index_class), String.format("%s", getCurrentIndexClass()));
			properties.setProperty(getKey(R.string.key_prefs_top100_step_update_top100_rankactivity), String.format("%s", getStepUpdateTop100RankActivity()));
			
			// Stores every entry in properties, including any loaded that are not set above.
			properties.store(fos, "warfacewidget");

			fos.close();
			LogManager.LogV(className, LogManager.getExecuteMethodName(), resultItemsCount, getCurrentIndexServer(), getCurrentIndexCategory(),
					getCurrentIndexClass(), getStepUpdateTop100RankActivity(), properties.toString());
		} catch (FileNotFoundException e) {
			LogManager.LogE(className, LogManager.getExecuteMethodName() + " can't read pref file", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			LogManager.LogE(className, LogManager.getExecuteMethodName() + " can't read pref file", e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void load() {
		// Each default is the current field value, so absent keys keep the initializer values, for
		// example category 1.
		String resultItemsCount = properties.getProperty(getKey(R.string.key_prefs_finder_response_result_items_count),
				String.format("%s", this.resultItemsCount));
		String currentIndexServer = properties.getProperty(getKey(R.string.key_prefs_top100_current_index_server), String.format("%s", this.currentIndexServer));
		String currentIndexCategory = properties.getProperty(getKey(R.string.key_prefs_top100_current_index_category),
				String.format("%s", this.currentIndexCategory));
		String currentIndexClass = properties.getProperty(getKey(R.string.key_prefs_top100_current_index_class), String.format("%s", this.currentIndexClass));
		String stepUpdateTop100RankActivity = properties.getProperty(getKey(R.string.key_prefs_top100_step_update_top100_rankactivity),
				String.format("%s", this.stepUpdateTop100RankActivity));

		// Values go through the setters in order; a NumberFormatException stops the sequence, so
		// earlier settings are updated and later ones keep their defaults.
		try {
			setResultItemsCount(Integer.parseInt(resultItemsCount));
			setCurrentIndexServer(Integer.parseInt(currentIndexServer));
			setCurrentIndexCategory(Integer.parseInt(currentIndexCategory));
			setCurrentIndexClass(Integer.parseInt(currentIndexClass));
			// Parsed as long, matching the millisecond value written by save.
			setStepUpdateTop100RankActivity(Long.parseLong(stepUpdateTop100RankActivity));
			LogManager.LogV(className, LogManager.getExecuteMethodName(), this.resultItemsCount, getCurrentIndexServer(), getCurrentIndexCategory(),
					getCurrentIndexClass(), getStepUpdateTop100RankActivity(), properties.toString());
		} catch (Exception e) {
			LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
			e.printStackTrace();
		}
	}

	public int getCurrentIndexServer() {
		return currentIndexServer;
	}

	public void setCurrentIndexServer(int currentIndexServer) {
		this.currentIndexServer = currentIndexServer;
	}

	public int getCurrentIndexCategory() {
		return currentIndexCategory;
	}

	public void setCurrentIndexCategory(int currentIndexCategory) {
		this.currentIndexCategory = currentIndexCategory;
	}

	public int getCurrentIndexClass() {
		return currentIndexClass;
	}

	public void setCurrentIndexClass(int currentIndexClass) {
		this.currentIndexClass = currentIndexClass;
	}

	public long getStepUpdateTop100RankActivity() {
		return stepUpdateTop100RankActivity;
	}

	/**
	 * No range check; load passes in whatever number was stored.
	 */
	public void setStepUpdateTop100RankActivity(long stepUpdateTop100RankActivity) {
		this.stepUpdateTop100RankActivity = stepUpdateTop100RankActivity;
	}

	@Override
	public String getPrefFileName() {
		return PREFS_FILE_NAME;
	}

}
