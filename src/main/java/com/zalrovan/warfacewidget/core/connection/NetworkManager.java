package com.zalrovan.warfacewidget.core.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.connection.services.Service;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * 
 * class provide operations with network services
 * 
 */
public class NetworkManager {

	public final static String className = NetworkManager.class
			.getCanonicalName();

	static final int TIMEOUT_CONNECTION = 30000; // 30sec
	static final int TIMEOUT_SOCKET = 50000; // 50sec

	private static final String serviceMask = "%service%";
	private static final String languageMask = "%lang%";
	private static final String regionMask = "%region%";
	private static final String domainPrefix = "http://wf.mail";
	private static final String uriTemplateLink = domainPrefix + regionMask
			+ serviceMask + languageMask;

	public static void setupPolicy() {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	/**
	 * get service uri ON DEFAULT SETTINGS REGION
	 * 
	 * @param service
	 *            - service path
	 * @return - service uri
	 * @throws Exception
	 */
	public static String getUri(Service service) throws Exception {
		return getUri(service, AppManager.getGeneralSettings().getServerRegion(), false);
	}

	/**
	 * get service uri for custom region
	 * 
	 * @param service
	 *            - service path
	 * @param regionSuffix
	 *            - region suffix
	 * @return - service uri
	 * @throws Exception
	 */
	public static String getUri(Service service, String regionSuffix)
			throws Exception {
		return getUri(service, regionSuffix, false);
	}

	/**
	 * get service uri ON DEFAULT SETTINGS REGION
	 * 
	 * @param service
	 *            - service path
	 * @param languageDepended
	 *            - should request depend on current language
	 * @return - service uri
	 * @throws Exception
	 */
    public static String getUri(Service service, boolean languageDepended)
            throws Exception {
        return getUri(service, AppManager.getGeneralSettings().getServerRegion(), languageDepended);
    }

	public static String getUri(Service service, String regionSuffix,
			boolean languageDepended) throws Exception {
		if (!service.isValid())
			throw new Exception(LogManager.getExecuteMethodName()
					+ " ERROR: Invalid service path");

		String uri = uriTemplateLink;
		String region = regionSuffix;
		String lang = "";

		if (languageDepended) {
			lang = AppManager.getGeneralSettings().getServerLang() + "/";
		}
		uri = uri.replaceAll(regionMask, region);
		uri = uri.replaceAll(serviceMask, service.getPath()).replaceAll(
				languageMask, lang);

		return uri + (service.hasParameters() ? "?" + service.getParameters() : "");

	}

	/**
	 * get domain link
	 * 
	 * @return domain link
	 * @throws Exception
	 */
	public static String getDomainLink() throws Exception {
		return getDomainLink(AppManager.getGeneralSettings().getServerRegion());
	}

	/**
	 * get domain link with custom region suffix
	 * 
	 * @param regionSuffix
	 *            - regionSuffix
	 * @return domain link
	 * @throws Exception
	 */
	public static String getDomainLink(String regionSuffix) throws Exception {
		return domainPrefix + regionSuffix;
	}

	/**
	 * get domain link with custom full uri
	 * 
	 * @param fullUri
	 *            - fullUri
	 * @return domain link
	 * @throws Exception
	 */
	public static String getCustomDomainLink(String fullUri) throws Exception {
		URL url = new URL(URLDecoder.decode(fullUri));
		return String.format("%s://%s", url.getProtocol(), url.getHost());
	}

	/**
	 * send request and get JSON response
	 * 
	 * @param uri
	 *            - request uri
	 * @return - response
	 * @throws Exception
	 * @throws NetworkException
	 */
	public static JSONObject getJSON(String uri) throws Exception,
			NetworkException {
		return getJSON(new HttpGet(uri));
	}

	public static JSONObject getJSON(HttpGet request) throws Exception,
			NetworkException {
		request.setHeader("Accept", "application/json, text/javascript, */*");
		request.setHeader("X-Requested-With", "XMLHttpRequest");

		return new JSONObject(getResponse(request));
	}

	/**
	 * send request and get html
	 * 
	 * @param uri
	 *            - request uri
	 * @return - response
	 * @throws Exception
	 * @throws NetworkException
	 */
	public static String getHtml(String uri) throws Exception,
			NetworkException {
		return getHtml(new HttpGet(uri));
	}

	public static String getHtml(HttpGet request) throws Exception,
			NetworkException {
		return getResponse(request);
	}

	/**
	 * 
	 * @param request
	 *            - request to send
	 * @return - response
	 * @throws Exception
	 * @throws NetworkException
	 */
	private static String getResponse(HttpGet request) throws Exception,
			NetworkException {

		setupPolicy();
		HttpClient httpclient = null;

		try {

			if (!isNetworkConnectectionEnabled(AppManager.getContext()))
				throw new Exception(LogManager.getExecuteMethodName()
						+ " ERROR: Internet connection isn`t avaliable");

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
			// Initialize the client object
			httpclient = new DefaultHttpClient(httpParameters);

			HttpResponse response = httpclient.execute(request);

			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() != 200) {
				httpclient.getConnectionManager().shutdown();

				LogManager.LogEA(className, statusLine.getStatusCode());
				throw new NetworkException(statusLine.getReasonPhrase(),
						statusLine.getStatusCode());
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.getEntity().writeTo(out);

			out.close();
			String responseString = out.toString();

			LogManager.LogV(className, LogManager.getExecuteMethodName(),
					"response status", "ok");
			return responseString;

		}
		finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

	}

	/**
	 * get response input stream
	 * 
	 * @param uri
	 * @return opened response strem
	 * @throws IOException
	 */
	public static InputStream getResponseInputStream(String uri)
			throws IOException {
		return getResponseInputStream(new HttpGet(uri));
	}

	/**
	 * get response input stream
	 * 
	 * @param request
	 * @return opened response strem
	 * @throws IOException
	 */
	public static InputStream getResponseInputStream(HttpGet request)
			throws IOException {
		HttpClient httpclient = null;

		try {

			if (!isNetworkConnectectionEnabled(AppManager.getContext()))
				throw new IOException(
						LogManager.getExecuteMethodName()
								+ " ERROR: Internet connection isn`t avaliable");

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
			// Initialize the client object
			httpclient = new DefaultHttpClient(httpParameters);

			HttpResponse response = httpclient.execute(request);

			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() != 200) {
				httpclient.getConnectionManager().shutdown();

				throw new NetworkException(statusLine.getReasonPhrase(),
						statusLine.getStatusCode());
			}

			InputStream responseInputStream = response.getEntity().getContent();

			LogManager.LogVA(className,
					"response status", "ok", responseInputStream);
			return responseInputStream;

		}
		catch (Exception e) {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}

			LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
			throw new IOException(ViewUtils.getErrorMessage(e));
		}

	}

	/**
	 * check wheter network accessible
	 * 
	 * @param context
	 *            - context
	 * @return network accessibility state
	 */
	public static boolean isNetworkConnectectionEnabled(Context context) {
		NetworkInfo network = getNetworkInfo(context);
		return (network != null);
	}

	/**
	 * get active network info
	 * 
	 * @param context
	 *            - context
	 * @return - network info
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connMgr.getActiveNetworkInfo();
	}

	public static boolean isWifiActiveNetwork(Context context) {
        return true;
    }
}
