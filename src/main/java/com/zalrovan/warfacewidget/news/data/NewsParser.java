package com.zalrovan.warfacewidget.news.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.StrictMode;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.Parser;
import com.zalrovan.warfacewidget.core.connection.NetworkManager;
import com.zalrovan.warfacewidget.core.connection.services.RSSFeedService;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.data.sql.NewsTable;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads RSS "item" elements into NewsItem objects and writes each one into the news table as it is
 * read.
 */
public class NewsParser extends Parser {

	public static final String className = NewsParser.class.getCanonicalName();

	public NewsParser() {
		super();
	}

	public NewsParser(boolean restoreKey) {
		super(restoreKey);
	}

	@Override
	public ArrayList<NewsItem> parseXML(Document doc, int n) throws Exception {
		try {
			doc.normalise();
			Elements rows = doc.select("item");
			ArrayList<NewsItem> listRSSItems = new ArrayList<NewsItem>();

			int i = 0;
			for (Element row : rows) {

				NewsItem tempRSSItem = getItem(row);

				listRSSItems.add(tempRSSItem);

				// store only n elements (n < 0 means no limit)
				if (n >= 0 && ((i + 1) == n))
					break;

				i++;
			}

			return listRSSItems;

		} catch (SQLException e) {
			e.printStackTrace();
			throw new SQLException(String.format(
					"%s - doc = %s; error = %s",
					LogManager.getExecuteMethodName(),
					(doc == null ? doc == null : doc.toString()),
					e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			// saveData checks for XML_INVALID and keeps it, so this assignment must come before
			// the throw.
			stateRequest = XML_INVALID;
			throw new Exception(String.format(
					"%s - doc = %s; error = %s",
					LogManager.getExecuteMethodName(),
					(doc == null ? doc == null : doc.toString()),
					e.getMessage()));

		}
	}

	@Override
	public int saveData(String urlToParsing) throws Exception {
		try {

			// When a restore is requested and rows exist for the current locale, the network is
			// skipped. The generic catch below turns RESTORE_ACTION into restore(LIST_RESTORED,
			// REQUEST_FAILED).
			if (isRestoreKey() && AppManager.getDatabase().getNewsTable().getCountCurrentLocale() > 0) {

				LogManager.LogV(className,
						LogManager.getExecuteMethodName(), "generate restore");

				// эмулируем обработку всей логики exception
				throw new Exception(WidgetProvider.RESTORE_ACTION);

			} else {
				// Cleared so that later calls fetch from the network.
				setRestoreKey(false);
			}

			// permitAll covers only the calling thread. It removes the StrictMode
			// network-on-main-thread check that would otherwise make the connection throw.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

			URL url = new URL(urlToParsing);
			URLConnection con = url.openConnection();

			LogManager.LogVA(className, urlToParsing);

			con.setReadTimeout(TIMEOUT);
			con.setConnectTimeout(TIMEOUT);

			// Jsoup.parse uses the HTML parser here, which shapes how the link is extracted in
			// getItem.
			doc = Jsoup.parse(con.getInputStream(), "UTF-8", "");

			// The returned list is not used. The rows were already written by getItem.
			parseXML(doc, -1);

			stateRequest = REQUEST_COMPLETED;

			LogManager.LogV(className,
					LogManager.getExecuteMethodName(), urlToParsing);

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so this catch must stay before
            // the IOException one. On a timeout the state keeps LIST_RESTORED even if restore
            // fails.
            LogManager.LogE(className, LogManager.getExecuteMethodName(),
                    "timeout");
            e.printStackTrace();

            // если старые данные есть (записываем ошибку и они огображаются)
            restore(REQUEST_FAILED | LIST_RESTORED, REQUEST_FAILED | LIST_RESTORED);
        } catch (IOException e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(),
                    urlToParsing, e.getMessage());
            e.printStackTrace();

            // если старые данные есть (записываем ошибку и они огображаются)
            restore(REQUEST_FAILED | LIST_RESTORED, REQUEST_FAILED);
        } catch (SQLException e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(),
                    urlToParsing, e.getMessage());
            e.printStackTrace();
            stateRequest = DB_INVALID;
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(),
                    e.getLocalizedMessage());

            if (WidgetProvider.RESTORE_ACTION.equals(e.getMessage())) {
                // If restore throws, stateRequest has already been set to the failed value and the
                // exception leaves saveData.
                restore(LIST_RESTORED, REQUEST_FAILED);
            } else if (stateRequest != XML_INVALID) { // parseXML keeps its own state
                stateRequest = REQUEST_FAILED;
                e.printStackTrace();
            }
        }

        return stateRequest;
    }

	@Override
	protected NewsItem getItem(Element row) throws Exception {
		NewsItem tempRSSItem = new NewsItem();
		tempRSSItem.setTitle(row.select("title").first().text());
		tempRSSItem.setDesc(row.select("description").first().text());
		// Date(String) parses the RSS date text, and the item keeps epoch milliseconds.
		tempRSSItem.setPubdate(new Date(row.select("pubDate").first()
				.text()).getTime());
		// The HTML parser treats <link> as an empty element, so the URL ends up as text between
		// "<link />" and "<description>".
		tempRSSItem.setLink(ViewUtils.fixUrlString(ViewUtils
				.findTextBeetweenTags("<link />", "<description>",
						row.toString())));

        String url           = tempRSSItem.getLink();
        long newDataNewsItem = tempRSSItem.getPubdate();

        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put   (NewsTable.FIELD_TITLE,    tempRSSItem.getTitle());
        dataToInsert.put   (NewsTable.FIELD_DESC,     tempRSSItem.getDesc());
        dataToInsert.put   (NewsTable.FIELD_PUBDATE,  newDataNewsItem);
        dataToInsert.put   (NewsTable.FIELD_URL,      url);
        dataToInsert.put   (NewsTable.FIELD_RSSDOMAIN,
                                 NetworkManager.getUri(new RSSFeedService(), false));
        dataToInsert.put   (NewsTable.FIELD_CATEGORY_NAME,
                            row.select("category").first().text());
        dataToInsert.put   (NewsTable.FIELD_CATEGORY_DOMAIN,
            ViewUtils.fixUrlString(row.select("category").first().attr("domain")));

        // check if exist
        Cursor existNews = AppManager.getDatabase().getNewsTable().getNewsByUrl(url);
        existNews.moveToFirst();

        // A row with the same URL already exists.
        if (existNews != null && existNews.getCount() != 0) {

            long oldDataNewsItem = existNews.getLong(existNews
                    .getColumnIndex(NewsTable.FIELD_PUBDATE.trim()));

            // if update
            if (oldDataNewsItem != newDataNewsItem) {
                dataToInsert.putNull(NewsTable.FIELD_HTML);
                dataToInsert.put(NewsTable.FIELD_READ, false);
            } else {
                tempRSSItem.setRead(true);
            }

        } else {
            dataToInsert.put(NewsTable.FIELD_READ, false);
        }
        existNews.close();

		AppManager.getDatabase().getNewsTable().updateOrInsert(dataToInsert);

		return tempRSSItem;
	}

	@Override
	public Object parseXML(JSONObject jsonObject, int n) throws Exception {
		return null;
	}

	@Override
	protected void restore(int complete, int failed) throws Exception {
		try {

			if (AppManager.getDatabase().getNewsTable().getCountCurrentLocale() == -1)
				throw new Exception(LogManager.getExecuteMethodName()
						+ " - DB empty");

			stateRequest = complete;

			LogManager.LogV(className,
					LogManager.getExecuteMethodName());

		} catch (SQLException e) {
			e.printStackTrace();
			// A database error is rethrown without changing stateRequest.
			throw new SQLException(String.format(
					"%s - error = %s",
					LogManager.getExecuteMethodName(), e.getMessage()));

		} catch (Exception e) {
			e.printStackTrace();
			stateRequest = failed;
			throw new Exception(String.format(
					"%s - error = %s",
					LogManager.getExecuteMethodName(), e.getMessage()));
		}
	}
}
