/*
 * Opens the app's SQLite database at a fixed path under the widget root and keeps one object per
 * table, each supplying its own create statement. A fresh database gets all seven tables in
 * onCreate. An older one gets the missing tables added one version step at a time in onUpgrade.
 * Callers reach the tables through the getters, and use the helpers to build "create table if not
 * exists" statements, run raw SQL or query against the writable database.
 */
package com.zalrovan.warfacewidget.core;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.data.sql.CacheTable;
import com.zalrovan.warfacewidget.data.sql.ClanTable;
import com.zalrovan.warfacewidget.data.sql.NewsTable;
import com.zalrovan.warfacewidget.data.sql.RankTable;
import com.zalrovan.warfacewidget.data.sql.UserRankTable;
import com.zalrovan.warfacewidget.data.sql.VideosTable;
import com.zalrovan.warfacewidget.data.sql.WikiTable;

public class Database extends SQLiteOpenHelper {
	public static final String DB_NAME = WidgetProvider.ROOT_PATH
			+ "/database/db";
	/**
	 * Raising this makes onUpgrade run, so each new version needs a matching case there and its
	 * table added to onCreate.
	 */
	private static final int DB_VERSION = 4;

	public static String className = Database.class.getCanonicalName();

	private ClanTable clanTable;
	private NewsTable newsTable;
	private CacheTable cacheTable;
	private RankTable rankTable;
	private VideosTable videosTable;
	private WikiTable wikiTable;
	private UserRankTable userRankTable;

	public Database(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

		LogManager.LogV(className, LogManager.getExecuteMethodName(), context);

		clanTable = new ClanTable();

		newsTable = new NewsTable();
		cacheTable = new CacheTable();
		rankTable = new RankTable();
		videosTable = new VideosTable();
		wikiTable = new WikiTable();
		userRankTable = new UserRankTable();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogManager.LogV(className, LogManager.getExecuteMethodName());

		// onCreate runs only when the database file is new, so it must create every table,
		// including the ones that upgrades add later.
		db.execSQL(clanTable.createTableStr());
		db.execSQL(getCacheTable().createTableStr());
		db.execSQL(getNewsTable().createTableStr());
		db.execSQL(getRankTable().createTableStr());
		db.execSQL(getVideosTable().createTableStr());
		db.execSQL(getWikiTable().createTableStr());
		db.execSQL(getUserRankTable().createTableStr());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogManager.LogV(className, LogManager.getExecuteMethodName(), db,
				oldVersion, newVersion);

		// Apply each schema step between the old and the new version
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			switch (i) {
			case 2:
				db.execSQL(getVideosTable().createTableStr());
				break;

			case 3:
				db.execSQL(getWikiTable().createTableStr());
				break;

			case 4:
				db.execSQL(getUserRankTable().createTableStr());
				break;
			}

		}
	}

	public void createTable(String tableName, String... params) {
		execSQL(createTableStr(tableName, params));
	}

	/**
	 * Example: ("t", "a int", "b text") gives "create table if not exists t (a int,b text);"; with
	 * no params the result ends right after the opening parenthesis.
	 */
	public String createTableStr(String tableName, String... params) {
		String result = "create table if not exists " + tableName + " (";
		for (int i = 0; i < params.length; i++) {
			result += params[i];
			if (i != params.length - 1)
				result += ",";
			else
				result += ");";
		}

		return result;
	}

	public String wrapQuotes(String str) {
		return "'" + str + "'";
	}

	/**
	 * getWritableDatabase opens or creates the file, so the first call may trigger onCreate or
	 * onUpgrade before the SQL runs.
	 */
	public void execSQL(String sql) throws SQLException {
		getWritableDatabase().execSQL(sql);
	}

	public NewsTable getNewsTable() {
		return newsTable;
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) throws SQLException {

		// Reads also go through the writable handle, which likewise may create or upgrade the
		// database on first use.
		SQLiteDatabase db = getWritableDatabase();
		return db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
	}

	public CacheTable getCacheTable() {
		return cacheTable;
	}

	public RankTable getRankTable() {
		return rankTable;
	}

	public VideosTable getVideosTable() {
		return videosTable;
	}

	public WikiTable getWikiTable() {
		return wikiTable;
	}

	public UserRankTable getUserRankTable() {
		return userRankTable;
	}

}
