/*
 * Maps between server regions, server languages and UI languages using fixed tables, and reads and
 * writes the chosen values through AppManager's GeneralSettings. On the server side, each region
 * in regions pairs with the row of langs at the same index, and that row is then narrowed to
 * supportedLangs. On the UI side, ids and display names sit in two parallel rows of
 * supportedUILangs. updateLocale pushes the stored UI language into the app resources, and
 * getLocalizedHours picks the Russian or Ukrainian plural form of the word for hours. Lookups that
 * find no match throw a plain Exception.
 */
package com.zalrovan.warfacewidget.core;

import android.content.res.Configuration;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.settings.GeneralSettings;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleManager {

	public static final String className = LocaleManager.class
			.getCanonicalName();

	public final int REGION_RUSSIA = 0;
	public final int REGION_COUNT = 1;

	private final String regions[] = { ".ru" };
	private String langs[][] = { { "ru", "uk" } };

	private final String supportedLangs[] = { "ru" };

	private final int UI_LANG_ID = 0;
	private final int UI_LANG_VALUE = 1;

	/**
	 * Row UI_LANG_ID holds language ids and row UI_LANG_VALUE holds their display names at the
	 * same index, so index 1 pairs uk with its Ukrainian name.
	 */
	private final String[][] supportedUILangs = { { "ru", "uk" },
			{ "Русский", "Українська" } };

	public LocaleManager() throws Exception {

	}

	private boolean isEnabledForRegion(int regionId, String lang) {
		// An id outside 0..REGION_COUNT returns false before the table lookup.
		if (regionId < 0 || regionId > REGION_COUNT) {
			return false;
		}

		for (String currString : langs[regionId]) {
			if (lang.equals(currString)) {
				return true;
			}
		}
		return false;
	}

	public void setupServerLocaleSettings() throws Exception {
		Locale.getDefault().getCountry();
		Locale.getDefault().getLanguage();

		// Only one region is available, so its first language is always used
		GeneralSettings settingsInstance = AppManager.getGeneralSettings();
		// Overwrites any stored region and language with the first table entries, ".ru" and "ru".
		String lang = langs[0][0];
		settingsInstance.setServerRegion(regions[0]);
		settingsInstance.setServerLang(lang);
	}

	private boolean isLangSupported(String id) {
		for (String current : supportedLangs) {
			if (current.equals(id)) {
				return true;
			}
		}
		return false;
	}

	// Server Locale preferences
	public String[] getRegions() {
		return regions;
	}

	/**
	 * Linear search that returns the position in regions, so ".ru" gives 0; an unknown region
	 * throws.
	 */
	public int getRegionIndex(String region) throws Exception {
		for (int i = 0; i < regions.length; i++) {
			if (regions[i].equals(region)) {
				return i;
			}
		}
		throw new Exception(LogManager.getExecuteMethodName()
				+ " - ERROR: Wrong region");
	}

	public String getRegionByIndex(int index) {
		return regions[index];
	}

	public int getCurrentRegionIndex() throws Exception {
		return getRegionIndex(AppManager.getGeneralSettings().getServerRegion());
	}

	public String getCurrentRegion() throws Exception {
		return AppManager.getGeneralSettings().getServerRegion();
	}

	public String[] getRegionLangs(String region) throws Exception {
		for (int i = 0; i < regions.length; i++) {
			if (regions[i].equals(region)) {
				return langs[i];
			}
		}
		throw new Exception(LogManager.getExecuteMethodName()
				+ " - ERROR: Wrong languge id");
	}

	/**
	 * Keeps only the region's languages that appear in supportedLangs, so for ".ru" the list {ru,
	 * uk} shrinks to {ru}.
	 */
	public String[] getCurrentRegionLangs() throws Exception {
		String[] regionLangs = getRegionLangs(AppManager.getGeneralSettings()
				.getServerRegion());

		ArrayList<String> filtredLangsList = new ArrayList<String>();
		for (String current : regionLangs) {
			if (isLangSupported(current)) {
				filtredLangsList.add(current);
			}
		}
		return filtredLangsList.toArray(new String[filtredLangsList.size()]);
	}

	public String getCurrentServerLang() throws Exception {
		return AppManager.getGeneralSettings().getServerLang();
	}

	/**
	 * The index is into the filtered list, so a stored server language of uk is not found there
	 * and the method throws.
	 */
	public int getCurrentServerLangIndex() throws Exception {
		String[] langList = getCurrentRegionLangs();
		for (int i = 0; i < langList.length; i++) {
			if (langList[i].equals(AppManager.getGeneralSettings()
					.getServerLang())) {
				return i;
			}
		}
		throw new Exception(LogManager.getExecuteMethodName()
				+ " ERROR: Wrong languge id");
	}

	// UI Locale preferences
	public String[] getSupportedUILangsIds() {
		return supportedUILangs[UI_LANG_ID];
	}

	public String[] getSupportedUILangs() {
		return supportedUILangs[UI_LANG_VALUE];
	}

	public int getUILangIndex(String lang) throws Exception {
		for (int i = 0; i < supportedUILangs[UI_LANG_ID].length; i++) {
			// Accepts either the id or the display name, so uk and its Ukrainian name both give
			// index 1.
			if (supportedUILangs[UI_LANG_ID][i].equals(lang)
					|| supportedUILangs[UI_LANG_VALUE][i].equals(lang)) {
				return i;
			}
		}
		throw new Exception(LogManager.getExecuteMethodName()
				+ " ERROR: Wrong languge id");
	}

	public int getCurrentUILangIndex() throws Exception {
		return getUILangIndex(AppManager.getGeneralSettings().getUILang());
	}

	public String getCurrentUILang() throws Exception {
		return supportedUILangs[UI_LANG_VALUE][getCurrentUILangIndex()];
	}

	public String getCurrentUILangId() throws Exception {
		return supportedUILangs[UI_LANG_ID][getCurrentUILangIndex()];
	}

	/**
	 * Returns the device language when it is a supported UI id, otherwise the first id; a device
	 * set to en yields ru.
	 */
	public String getSuppotedUILang() {
		String deviceLang = Locale.getDefault().getLanguage();
		for (String current : supportedUILangs[UI_LANG_ID]) {
			if (current.equals(deviceLang)) {
				return deviceLang;
			}
		}
		return supportedUILangs[UI_LANG_ID][0];
	}

	public void updateLocale() throws Exception {
		// A fresh Configuration carries only this locale, and updateConfiguration applies it to
		// the resources of the context AppManager holds, so Init must have stored that context
		// first.
		Locale locale = new Locale(AppManager.getGeneralSettings().getUILang());
		Configuration config = new Configuration();
		config.locale = locale;
		AppManager.getContext()
				.getResources()
				.updateConfiguration(
						config,
						AppManager.getContext().getResources()
								.getDisplayMetrics());
	}

	public String getLocalizedHours(int hours) throws Exception {
		String result = "";
		// The last digit picks the form: 21 ends in 1 and takes the singular, 3 or 24 take the 2-4
		// form, and 25, 10 and 0 take the 5-0 form.
		int ending = hours % 10;

		if (getCurrentUILangId().equals("en")) {
			result = hours == 1 ? AppManager.getContext().getString(
					R.string.localized_hours_en_singular) : AppManager.getContext().getString(
							R.string.localized_hours_en_plural);
		} else {
			// 11 to 19 take the 5-0 form whatever their last digit, so 11 is not singular; 111
			// lies outside this range and does take the singular.
			if (hours > 10 && hours < 20) {
				if (getCurrentUILangId().equals("uk")) {
					return AppManager.getContext().getString(
							R.string.localized_hours_uk_plural_567890);
				} else if (getCurrentUILangId().equals("ru")) {
					return AppManager.getContext().getString(
							R.string.localized_hours_ru_plural_567890);
				}
			}

			if (ending == 1) {
				if (getCurrentUILangId().equals("uk")) {
					return AppManager.getContext().getString(
							R.string.localized_hours_uk_singular);
				} else if (getCurrentUILangId().equals("ru")) {
					return AppManager.getContext().getString(
							R.string.localized_hours_ru_singular);
				}
			}

			if (ending >= 2 && ending <= 4) {
				if (getCurrentUILangId().equals("uk")) {
					return AppManager.getContext().getString(
							R.string.localized_hours_uk_plural_234);
				} else if (getCurrentUILangId().equals("ru")) {
					return AppManager.getContext().getString(
							R.string.localized_hours_ru_plural_234);
				}
			} else {
				if (getCurrentUILangId().equals("uk")) {
					return AppManager.getContext().getString(
							R.string.localized_hours_uk_plural_567890);
				} else if (getCurrentUILangId().equals("ru")) {
					return AppManager.getContext().getString(
							R.string.localized_hours_ru_plural_567890);
				}
			}
		}
		// Reached only when the UI id matches none of the language branches, in which case the
		// empty string is returned.
		return result;
	}
}
