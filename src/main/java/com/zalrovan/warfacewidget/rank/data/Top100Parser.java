/*
 * Downloads the player ranking page, caches its HTML in the rank table, and turns a parsed page
 * into Top100Item objects. saveData either fetches and stores a fresh page or falls back to cached
 * rows through restore. It reports every failure by throwing ParserException with the resulting
 * state, so a normal return always means REQUEST_COMPLETED. parseXML reads every li of a page, and
 * getItem builds one item from each.
 */
package com.zalrovan.warfacewidget.rank.data;

import android.content.ContentValues;
import android.database.SQLException;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.Parser;
import com.zalrovan.warfacewidget.core.ParserException;
import com.zalrovan.warfacewidget.core.connection.NetworkManager;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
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

public class Top100Parser extends Parser {
    public static final String className = Top100Parser.class.getCanonicalName();

	public Top100Parser(boolean restoreKey) {
		super(restoreKey);
	}

    public Top100Parser() {
		super();
	}

	@Override
	public int saveData(String urlToParsing) throws Exception, ParserException, SQLException {
		try{
			// A requested restore with rows already cached skips the network; the sentinel message
			// routes the last catch into restore.
			if(isRestoreKey() && AppManager.getDatabase().getRankTable().getCountCurrentUrl() > 0){
                LogManager.LogV(className, LogManager.getExecuteMethodName(), "generate restore");
				throw new Exception(WidgetProvider.RESTORE_ACTION);
			}
			
			LogManager.LogVA(className, urlToParsing);
            // The restore flag is cleared before the fetch, so later calls on this parser go to
            // the network unless the flag is set again.
            setRestoreKey(false);
			doc = Jsoup.parse(NetworkManager.getResponseInputStream(urlToParsing), "UTF-8", "");
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put(RankTable.FIELD_URL, urlToParsing);
			dataToInsert.put(RankTable.FIELD_HTML, doc.toString());
			dataToInsert.put(RankTable.FIELD_PUBDATE, new Date().getTime());
			AppManager.getDatabase().getRankTable().updateOrInsert(dataToInsert);
	
			stateRequest = Parser.REQUEST_COMPLETED;
			LogManager.LogV(className, LogManager.getExecuteMethodName(), urlToParsing);
		}catch (SocketTimeoutException e) {
			// If restore throws, its exception leaves saveData instead of the ParserException on
			// the next line; stateRequest still holds the error result.
			restore(REQUEST_FAILED | LIST_RESTORED, REQUEST_FAILED | LIST_RESTORED);
            throw new ParserException(ViewUtils.getErrorMessage(e), stateRequest);
		}catch (IOException e) {
			restore(REQUEST_FAILED | LIST_RESTORED, REQUEST_FAILED);
            throw new ParserException(ViewUtils.getErrorMessage(e), stateRequest);
		}catch(SQLException e){
			// A database failure is not answered from the cache.
			stateRequest = Parser.DB_INVALID;
            throw new ParserException(ViewUtils.getErrorMessage(e), stateRequest);
		}catch(Exception e){
			if(WidgetProvider.RESTORE_ACTION.equals(e.getMessage()))
				restore(LIST_RESTORED, REQUEST_FAILED);
			else
				stateRequest = Parser.REQUEST_FAILED;
            throw new ParserException(ViewUtils.getErrorMessage(e), stateRequest);
		}
		return stateRequest;
	}
	
	@Override
	protected void restore(int okResult, int errorResult) throws Exception{
		try{
			// A count of -1 is read as an empty table; any other count, zero included, lets
			// okResult stand.
			if(AppManager.getDatabase().getRankTable().getCountCurrentUrl() == -1)
				throw new Exception(String.format("%s - DB empty", LogManager.getExecuteMethodName()));
			stateRequest = okResult;
            LogManager.LogV(className, LogManager.getExecuteMethodName());
		} catch (SQLException eToParActivity) {
			throw new SQLException(String.format("%s - error = %s", LogManager.getExecuteMethodName(), ViewUtils.getErrorMessage(eToParActivity)));
		} catch (Exception eToParActivity) {
			// Set before rethrowing so the failure state survives the exception.
			stateRequest = errorResult;
			throw new Exception(String.format("%s - error = %s", LogManager.getExecuteMethodName(), ViewUtils.getErrorMessage(eToParActivity)));
		}
	}
	
	  
	@Override
	public ArrayList<Top100Item> parseXML(Document doc, int count) throws Exception {
		try{
            // Logs how many li elements the page holds before parsing.
            LogManager.LogEA(className, doc.select("li").size());
			ArrayList<Top100Item> top100List = new ArrayList<Top100Item>();
	
			Elements listPlayers = doc.select("li");
	
			int i = 0;
	
			for (Element listElement: listPlayers) {
				top100List.add(getItem(listElement));
	
				i++;
				// A negative count means no limit. Since i is already 1 or more here, a count of 0
				// does not limit either. A count of 3 over 10 li elements returns 3 items.
				if(count >=0 && i == count)
					break;
			}
			return top100List;
		} catch (Exception eToParActivity) {
			// Any failure while building items, such as a missing div, marks the page XML_INVALID
			// and is wrapped in a ParserException carrying that state.
			stateRequest = XML_INVALID;
			throw new ParserException(String.format("%s - doc = %s; error = %s", LogManager.getExecuteMethodName(), doc == null ? doc == null : "yes", ViewUtils.getErrorMessage(eToParActivity)), stateRequest);
		}
	}
	
	@Override
	protected Top100Item getItem(Element elem) throws Exception{
		Top100Item item = new Top100Item();
		item.setPos(parseInt(elem.select("div.position").first().text()));
		item.setNickname(elem.select("div.nickname").first().text());
		// Progress and classtime are read from the style and class attribute text rather than the
		// element text, so parseInt receives the whole attribute string.
		item.setProgress(parseInt(elem.select("div.progress").first().attr("style")));
		item.setClasstime(parseInt(elem.select("div.classtimepers").first().attr("class")));
		item.setClanname(elem.select("div.clanname").first().text());
		return item;
	}

	@Override
	public Object parseXML(JSONObject doc, int count) throws Exception {
		return null;
	}	
}
