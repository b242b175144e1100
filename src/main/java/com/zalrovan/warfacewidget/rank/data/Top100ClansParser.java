/*
 * Downloads a clan ranking HTML page, caches it in the rank table, and turns a parsed page into a
 * list of clan items. saveData stores a fresh page. When a restore is requested or the fetch
 * fails, it falls back through restore to rows already cached. The outcome lands in the inherited
 * stateRequest field and is returned. parseXML walks the li elements, and getItem builds one
 * Top100ClansItem from each.
 */
package com.zalrovan.warfacewidget.rank.data;

import android.content.ContentValues;
import android.database.SQLException;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.Parser;
import com.zalrovan.warfacewidget.core.connection.NetworkManager;
import com.zalrovan.warfacewidget.data.sql.RankTable;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Top100ClansParser extends Parser {
    public static final String className = Top100ClansParser.class.getCanonicalName();

    public Top100ClansParser(boolean restoreKey) {
		super(restoreKey);
	}

    public Top100ClansParser() {
		super();
	}

	@Override
	public int saveData(String urlToParsing)
			throws Exception {
		try {
            // A requested restore with rows already cached for the current URL skips the network:
            // the sentinel exception lands in the last catch below, which calls restore.
            if (isRestoreKey() && AppManager.getDatabase().getRankTable().getCountCurrentUrl() > 0) {
                LogManager.LogV(className, LogManager.getExecuteMethodName(), "generate restore");
                throw new Exception(WidgetProvider.RESTORE_ACTION);
            }

			LogManager.LogVA(className, urlToParsing);
			// The page is stored as jsoup's serialized HTML, together with the URL and the current
			// time in milliseconds.
			doc = Jsoup
				.parse(NetworkManager.getResponseInputStream(urlToParsing), "UTF-8", "");
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put(RankTable.FIELD_URL, urlToParsing);
			dataToInsert.put(RankTable.FIELD_HTML, doc.toString());
			dataToInsert.put(RankTable.FIELD_PUBDATE, new Date().getTime());
			AppManager.getDatabase().getRankTable().updateOrInsert(dataToInsert);
	
			stateRequest = Parser.REQUEST_COMPLETED;
			LogManager.LogV(className, LogManager.getExecuteMethodName(), urlToParsing);
		} catch (SocketTimeoutException e) {
			// Caught ahead of IOException, its superclass, so a timeout keeps LIST_RESTORED even
			// when restore fails.
			LogManager.LogE(className, LogManager.getExecuteMethodName(), "timeout");
			e.printStackTrace();
			restore(REQUEST_FAILED | LIST_RESTORED, REQUEST_FAILED | LIST_RESTORED);
		} catch (IOException e) {
			LogManager.LogE(className, LogManager.getExecuteMethodName(), urlToParsing, e.getMessage());
			e.printStackTrace();
			// Other I/O errors drop LIST_RESTORED when restore finds no cached data.
			restore(REQUEST_FAILED | LIST_RESTORED, REQUEST_FAILED);
		} catch (SQLException e) {
			LogManager.LogE(Parser.className, LogManager.getExecuteMethodName(), urlToParsing, e.getMessage());
			e.printStackTrace();
			stateRequest = Parser.DB_INVALID;
		} catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            // Only the restore sentinel leads to restore; restore throws when the table is empty,
            // and that exception leaves saveData.
            if (WidgetProvider.RESTORE_ACTION.equals(e.getMessage()))
                restore(LIST_RESTORED, REQUEST_FAILED);
            else {
                stateRequest = Parser.REQUEST_FAILED;
                e.printStackTrace();
            }
		}
		return stateRequest;
	}

	@Override
	protected void restore(int okResult, int errorResult) throws Exception {
		try {
			// A count of -1 is read as an empty table; any other count, zero included, lets
			// okResult stand.
			if (AppManager.getDatabase().getRankTable().getCountCurrentUrl() == -1)
				throw new Exception(String.format("%s - DB empty", LogManager.getExecuteMethodName()));
			stateRequest = okResult;
            LogManager.LogV(className, LogManager.getExecuteMethodName());
		} catch (SQLException eToParActivity) {
			eToParActivity.printStackTrace();
			throw new SQLException(String.format("%s - error = %s", LogManager.getExecuteMethodName(), eToParActivity.getMessage()));
		} catch (Exception eToParActivity) {
			eToParActivity.printStackTrace();
			// Set before rethrowing so stateRequest holds the failure even though the exception
			// skips saveData's return.
			stateRequest = errorResult;
			throw new Exception(String.format("%s - error = %s", LogManager.getExecuteMethodName(), eToParActivity.getMessage()));
		}
	}	
		
		@Override
		public ArrayList<Top100ClansItem> parseXML(Document doc, int count) throws Exception {
			try {
				ArrayList<Top100ClansItem> top100List = new ArrayList<Top100ClansItem>();
	
				Elements listPlayers = doc.select("li");
	
				int i = 0;
	
				for (Element listElement : listPlayers) {
					top100List.add(getItem(listElement));
	
					i++;
					// A negative count means no limit. Since i is already 1 or more here, a count
					// of 0 does not limit either. A count of 3 over 10 li elements returns 3
					// items.
					if (count >= 0 && i == count)
						break;
				}
	
				return top100List;
			} catch (SQLException eToParActivity) {
				eToParActivity.printStackTrace();
				throw new SQLException(String.format("%s - doc = %s; error = %s", LogManager.getExecuteMethodName(), 
						doc == null ? doc == null : doc.toString(), eToParActivity.getMessage()));
			} catch (Exception eToParActivity) {
				eToParActivity.printStackTrace();
				stateRequest = XML_INVALID;
				throw new Exception(String.format("%s - doc = %s; error = %s", LogManager.getExecuteMethodName(), 
						doc == null ? doc == null : doc.toString(), eToParActivity.getMessage()));
			} 
		}

		@Override
		protected Top100ClansItem getItem(Element elem) throws Exception {
			Top100ClansItem item = new Top100ClansItem();
			// Each li must hold div.position2, div.position3, div.position4 and at least two
			// div.clanname elements, the first giving the clan name and the second the owner
			// nickname; jsoup's first() returns null when nothing matches, so a missing div
			// throws.
			item.setPos(parseInt(elem.select("div.position2").first().text()));
			item.setClanName(elem.select("div.clanname").first().text());
			item.setOwnerNickname(elem.select("div.clanname").get(1).text());
			item.setPos2(parseInt(elem.select("div.position3").first().text()));
			item.setPos3(parseInt(elem.select("div.position4").first().text()));
			return item;
		}

		@Override
		public Object parseXML(JSONObject doc, int count) throws Exception {
			return null;
		}
}
