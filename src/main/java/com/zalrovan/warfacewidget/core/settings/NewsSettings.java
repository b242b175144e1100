/*
 * Holds the news feed options: automatic RSS updates, their period and last-update timestamp,
 * whether site news is shown, and whether RSS thumbnails are shown. These five values are
 * persisted as text entries in the inherited properties object and written to a private app file
 * by save. The constructor sets in-memory defaults, calls init with the application context, then
 * load replaces the defaults with any stored values. The news count, history span and category
 * list stay in memory only.
 */
package com.zalrovan.warfacewidget.core.settings;

import android.content.Context;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.utils.TimeDateUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewsSettings extends Settings {

	public static final String className = NewsSettings.class.getCanonicalName();

	private int countViewNews;
	private long periodHistory;
	private ArrayList<String> categories;
	/**
	 * Indices into periods read by getMinUpdatePeriod and getMaxUpdatePeriod; the constructor
	 * fixes them at 0 and 1.
	 */
	final private int MIN_UPDATE_PERIOD_ID;
	final private int MAX_UPDATE_PERIOD_ID;
	/**
	 * Lower and upper update-period bounds, 1 and 24; setRSSUpdatePeriod does not check values
	 * against them.
	 */
	private final int periods[] = new int[]{1, 24};

	boolean rssAutoupdate = true;
	/**
	 * Field initializers run before the constructor body, so the default period is periods[0] = 1.
	 */
	private int rssUpdatePeriod = periods[0];
	private long rssLastUpdateTimestamp = 0;
	private boolean displayNewsFromSite = true;
	private boolean rssThumbnails = true;
	public static final String PREFS_FILE_NAME = "news_settings.ini";

	public NewsSettings() {
		MIN_UPDATE_PERIOD_ID = 0;
		MAX_UPDATE_PERIOD_ID = 1;
		// Evaluated in int arithmetic and then widened: 14*24*60*60*1000 = 1,209,600,000 ms, which
		// stays below Integer.MAX_VALUE.
		periodHistory = 14 * 24 * 60 * 60 * 1000; // 2 недели
		setCountViewNews(20);
		categories = new ArrayList<String>();
		Context context = AppManager.getContext();
		// init must come before load because load reads the inherited properties; the defaults set
		// just above become the fallbacks load uses for absent keys.
		init(context);
		load();
	}

	public boolean isRSSThumbnails() {
		return rssThumbnails;
	}

	public void setRSSThumbnails(boolean newValue) {
		rssThumbnails = newValue;
	}

	public boolean isDisplayNewsFromSite() {
		return displayNewsFromSite;
	}

	public void setDisplayNewsFromSite(boolean newValue) {
		displayNewsFromSite = newValue;
	}

	public long getRSSLastUpdateTimestamp() {
		return rssLastUpdateTimestamp;
	}

	public void setRSSLastUpdateTimestamp(long m_rssLastUpdateTimestamp) {
		this.rssLastUpdateTimestamp = m_rssLastUpdateTimestamp;
	}

	public boolean isRSSAutoupdate() {
		return rssAutoupdate;
	}
	
	public void setRSSAutoupdate(boolean autoupadate) {
		this.rssAutoupdate = autoupadate;
	}

	public int getMinUpdatePeriod() {
		return periods[MIN_UPDATE_PERIOD_ID];
	}

	public int getMaxUpdatePeriod() {
		return periods[MAX_UPDATE_PERIOD_ID];
	}

	public int getRSSUpdatePeriod() {
		return rssUpdatePeriod;
	}

	public void setRSSUpdatePeriod(int updatePeriod) {
		this.rssUpdatePeriod = updatePeriod;
	}

	@Override
	public void save() {

		Context context = AppManager.getContext();
		try {
			// MODE_PRIVATE replaces any existing file content, so each save rewrites the whole
			// file.
			FileOutputStream fos = context.openFileOutput(getPrefFileName(), Context.MODE_PRIVATE);

			// String.format("%s", …) yields plain text such as "true" or "1", which load parses
			// back with parseBoolean, parseInt and parseLong.
			properties.setProperty(getKey(R.string.key_prefs_news_autoupdate_rss), String.format("%s", rssAutoupdate));
			properties.setProperty(getKey(R.string.key_prefs_news_autoupdate_period), String.format("%s", rssUpdatePeriod));
			properties.setProperty(getKey(R.string.key_prefs_news_last_update_timestamp), String.format("%s", rssLastUpdateTimestamp));
			properties.setProperty(getKey(R.string.key_prefs_news_display_news_from_site), String.format("%s", displayNewsFromSite));
			properties.setProperty(getKey(R.string.key_prefs_news_display_rss_thumbnails), String.format("%s", rssThumbnails));

			// Writes every entry held in properties, not only the five set above.
			properties.store(fos, "wotwidget");

			fos.close();
			LogManager.LogV(className, LogManager.getExecuteMethodName(), rssAutoupdate, rssUpdatePeriod, rssLastUpdateTimestamp,
					TimeDateUtils.getDateByLocale(new Date(rssLastUpdateTimestamp), Locale.getDefault(), null), properties.toString());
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
		// Each lookup falls back to the current field value, so a missing key leaves that setting
		// unchanged.
		String autoupdate = properties.getProperty(getKey(R.string.key_prefs_news_autoupdate_rss), String.format("%s", rssAutoupdate));
		String updatePeriod = properties.getProperty(getKey(R.string.key_prefs_news_autoupdate_period), String.format("%s", rssUpdatePeriod));
		String rssLastUpdateTimestamp = properties.getProperty(getKey(R.string.key_prefs_news_last_update_timestamp), String.format("%s", this.rssLastUpdateTimestamp));
		String displayNewsFromSite = properties.getProperty(getKey(R.string.key_prefs_news_display_news_from_site), String.format("%s", this.displayNewsFromSite));
		String rssThumbnails = properties.getProperty(getKey(R.string.key_prefs_news_display_rss_thumbnails), String.format("%s", this.rssThumbnails));

		try {
			// Fields are assigned in order; if parseInt or parseLong throws, the fields assigned
			// earlier keep their new values and the later ones keep their old values. parseBoolean
			// never throws: any text other than "true" (case ignored) becomes false.
			rssAutoupdate = Boolean.parseBoolean(autoupdate);
			rssUpdatePeriod = Integer.parseInt(updatePeriod);
			this.rssLastUpdateTimestamp = Long.parseLong(rssLastUpdateTimestamp);
			this.displayNewsFromSite = Boolean.parseBoolean(displayNewsFromSite);
			this.rssThumbnails = Boolean.parseBoolean(rssThumbnails);
			LogManager.LogV(className, LogManager.getExecuteMethodName(), rssAutoupdate, rssUpdatePeriod, this.rssLastUpdateTimestamp,
					TimeDateUtils.getDateByLocale(new Date(this.rssLastUpdateTimestamp), Locale.getDefault(), null), properties.toString());
		} catch (Exception e) {
			LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Not written by save, so it always starts at 20 from the constructor.
	 */
	public int getCountViewNews() {
		return countViewNews;
	}

	void setCountViewNews(int countViewNews) {
		this.countViewNews = countViewNews;
	}

	public long getPeriodHistory() {
		return periodHistory;
	}

	void setPeriodHistory(long periodHistory) {
		this.periodHistory = periodHistory;
	}

	/**
	 * Keeps the caller's list reference; the list is not persisted.
	 */
	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}

	public ArrayList<String> getCategories() {
		return categories;
	}

	@Override
	public String getPrefFileName() {
		return PREFS_FILE_NAME;
	}
}
