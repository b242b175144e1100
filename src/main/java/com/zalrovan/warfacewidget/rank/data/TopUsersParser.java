/*
 * Fetches one player's ladder stats as JSON from a URL that carries id and server query
 * parameters, builds a TopUsersItem from them and upserts it into the user rank table. saveData
 * drives the flow: it decodes the URL into paramsList, which restore and parseXML(JSONObject) both
 * read later, and then either falls back to the stored row or makes a fresh request. Results are
 * reported through the inherited stateRequest code, and every failure path sets that code before
 * throwing ParserException.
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
import com.zalrovan.warfacewidget.data.sql.UserRankTable;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TopUsersParser extends Parser {

    public static final String className = TopUsersParser.class.getCanonicalName();
    /**
     * Last JSON response fetched by saveData.
     */
    JSONObject doc;
    /**
     * Item from the most recent successful parse; until then it holds the TopUsersItem placeholder
     * defaults.
     */
    private TopUsersItem topUsersItem;
    private String url;
    /**
     * Query parameters of url, keyed by name and kept in URL order; restore and the JSON parseXML
     * need "id" and "server" to be present and numeric.
     */
    LinkedHashMap<String, String> paramsList;

    public TopUsersParser(String url) {
        super();
        topUsersItem = new TopUsersItem();
        this.url = url;
        paramsList = decodeUrlParameters(url);
    }

    /**
     * Leaves url and paramsList unset, so saveData must run before parseXML or restore is called.
     */
    public TopUsersParser() {
        topUsersItem = new TopUsersItem();
    }

    public TopUsersParser(boolean restoreKey) {
        super(restoreKey);
        topUsersItem = new TopUsersItem();
    }

    @Override
    public int saveData(String url) throws ParserException {
        try {
            this.url = url;
            // Decoding happens before the stored-user check so the id and server lookups below use
            // this URL's values.
            paramsList = decodeUrlParameters(url);
            // A cached user is served through the restore path instead of a new request
            if (isRestoreKey() && AppManager.getDatabase().getUserRankTable().existsUser(Integer.parseInt(paramsList.get("id")), Integer.parseInt(paramsList.get("server")))) {
                LogManager.LogV(className, LogManager.getExecuteMethodName(), "generate restore");
                throw (new Exception(WidgetProvider.RESTORE_ACTION));
            }
            LogManager.LogVA(className, url);
            // Clearing the flag makes any later saveData on this parser go to the network even
            // when the user is already stored.
            setRestoreKey(false);
            doc = NetworkManager.getJSON(this.url);
            // parseXML also writes the row to the database; the limit argument is not used by it.
            this.topUsersItem = parseXML(doc, -1);
            stateRequest = REQUEST_COMPLETED;
            LogManager.LogV(className, LogManager.getExecuteMethodName(), url);
        } catch (SocketTimeoutException e) {
            // On a timeout the state becomes REQUEST_FAILED | LIST_RESTORED whether or not a row
            // is stored; when none is, restore throws its own ParserException carrying that state.
            restore(REQUEST_FAILED | LIST_RESTORED, REQUEST_FAILED | LIST_RESTORED);
            throw (new ParserException(ViewUtils.getErrorMessage(e), stateRequest));
        } catch (IOException e) {
            // Other I/O errors give REQUEST_FAILED | LIST_RESTORED when a stored row exists and
            // plain REQUEST_FAILED otherwise, and the second case is thrown from inside restore.
            restore(REQUEST_FAILED | LIST_RESTORED, REQUEST_FAILED);
            throw (new ParserException(ViewUtils.getErrorMessage(e), stateRequest));
        } catch (SQLException e) {
            stateRequest = DB_INVALID;
            throw (new ParserException(ViewUtils.getErrorMessage(e), stateRequest));
        } catch (Exception e) {
            // A successful restore still ends in a ParserException, carrying LIST_RESTORED, so
            // callers must read the state code instead of treating every exception as a failure.
            if (WidgetProvider.RESTORE_ACTION.equals(e.getMessage())) {
                restore(LIST_RESTORED, REQUEST_FAILED);
            } else if (stateRequest != XML_INVALID) { // parseXML keeps its own state
                stateRequest = REQUEST_FAILED;
            }
            throw (new ParserException(ViewUtils.getErrorMessage(e), stateRequest));
        }
        return stateRequest;
    }

    @Override
    protected void restore(int complete, int failed) throws ParserException {
        try {
            boolean exists = AppManager.getDatabase().getUserRankTable().existsUser(Integer.parseInt(paramsList.get("id")), Integer.parseInt(paramsList.get("server")));
            if (!exists) {
                throw (new Exception(LogManager.getExecuteMethodName() + " - DB empty"));
            }
            stateRequest = complete;
            LogManager.LogV(className, LogManager.getExecuteMethodName());
        } catch (SQLException e) {
            stateRequest = DB_INVALID;
            throw (new ParserException(String.format("%s - error = %s", LogManager.getExecuteMethodName(), ViewUtils.getErrorMessage(e)), stateRequest));
        } catch (Exception e) {
            stateRequest = failed;
            throw (new ParserException(String.format("%s - error = %s", LogManager.getExecuteMethodName(), ViewUtils.getErrorMessage(e)), stateRequest));
        }
    }

    @Override
    protected Object getItem(Element elem) throws Exception {
        return null;
    }

    @Override
    public ArrayList<Object> parseXML(Document doc, final int limit) throws Exception {
        return null;
    }

    /**
     * Parses the query string of s into a map. When a name repeats, its last value wins, and a
     * string that is not a valid URI gives an empty map after the error is logged. For example
     * "...?id=5&server=1" gives {id=5, server=1}.
     */
    public static LinkedHashMap<String, String> decodeUrlParameters(String s) {

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        try {
            List<NameValuePair> paramsList = URLEncodedUtils.parse(new URI(s), "UTF-8");
            for (NameValuePair pair : paramsList) {
                params.put(pair.getName(), pair.getValue());
            }
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
        return params;
    }

    @Override
    public TopUsersItem parseXML(JSONObject doc, final int limit) throws ParserException {
        try {
            // A null url ends up here too, through NullPointerException, so both cases become
            // XML_INVALID.
            if (this.url.isEmpty()) {
                throw new Exception("empty url");
            }
            final TopUsersItem item = new TopUsersItem();
            // Id and server come from the request URL, and the rest come from the JSON keys name,
            // top, rank, user and month; a missing key or a non-numeric value throws and ends in
            // XML_INVALID.
            item.setId(Integer.parseInt(paramsList.get("id")));
            item.setName(doc.getString("name"));
            item.setClansRating(doc.getInt("top"));
            item.setRank(doc.getInt("rank"));
            item.setUserRating(doc.getInt("user"));
            item.setMonthRating(doc.getInt("month"));
            item.setServer(Integer.parseInt(paramsList.get("server")));
            ContentValues dataToInsert = new ContentValues();
            // Id and server are stored as strings and the ratings as ints; pubdate is the current
            // epoch time in milliseconds, marking when the row was refreshed.
            dataToInsert.put(UserRankTable.FIELD_ID, String.format("%s", item.getId()));
            dataToInsert.put(UserRankTable.FIELD_NAME, item.getName());
            dataToInsert.put(UserRankTable.FIELD_RANK, item.getRank());
            dataToInsert.put(UserRankTable.FIELD_USER_RATING, item.getUserRating());
            dataToInsert.put(UserRankTable.FIELD_MONTH_RATING, item.getMonthRating());
            dataToInsert.put(UserRankTable.FIELD_CLANS_RATING, item.getClansRating());
            dataToInsert.put(UserRankTable.FIELD_PUBDATE, new Date().getTime());
            dataToInsert.put(UserRankTable.FIELD_SERVER, String.format("%s", item.getServer()));
            // The row is written before returning, so a later restore for the same id and server
            // finds it.
            AppManager.getDatabase().getUserRankTable().updateOrInsert(dataToInsert);
            LogManager.LogVA(className, doc, item);
            return item;
        } catch (Exception e) {
            stateRequest = XML_INVALID;
            throw (new ParserException(String.format("%s - doc = %s; error = %s", LogManager.getExecuteMethodName(), (doc == null) ? (doc == null) : "yes", ViewUtils.getErrorMessage(e)), stateRequest));
        }
    }

    public TopUsersItem getTopUsersItem() {
        return topUsersItem;
    }
}
