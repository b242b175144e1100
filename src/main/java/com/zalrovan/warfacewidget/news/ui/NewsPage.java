/*
 * Shows one news item as a page, either as the article from the game site rendered in a WebView or
 * as an RSS summary built from the NewsItem fields. onCreate chooses the mode from the news
 * settings, and onCreateView then calls setViews and setValues, which branch on that mode. In web
 * mode, HtmlDownloadTask first tries the stored copy and otherwise downloads the article, cuts it
 * down to its central block, rewrites embeds and media paths and saves the result; onComplete then
 * loads that HTML into the WebView. Failures fall back to the stored copy or to a bundled 404
 * page. The JIFace bridge, registered as "droid", lets the rewritten HTML call back into the
 * fragment to refresh, play videos, zoom images or report unsupported embeds.
 */
package com.zalrovan.warfacewidget.news.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.asynctaskmanager.IHandleMessage;
import com.zalrovan.warfacewidget.core.asynctaskmanager.IProgressTracker;
import com.zalrovan.warfacewidget.core.asynctaskmanager.Task;
import com.zalrovan.warfacewidget.core.asynctaskmanager.TaskProgress;
import com.zalrovan.warfacewidget.core.connection.NetworkException;
import com.zalrovan.warfacewidget.core.connection.NetworkManager;
import com.zalrovan.warfacewidget.core.utils.FileLoadingListener;
import com.zalrovan.warfacewidget.core.utils.TimeDateUtils;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.data.sql.NewsTable;
import com.zalrovan.warfacewidget.news.data.NewsItem;
import com.zalrovan.warfacewidget.ui.ProgressDialogView;
import com.zalrovan.warfacewidget.ui.TwitchTVVideoPlayerActivity;
import com.zalrovan.warfacewidget.ui.YouTubeVideoPlayerActivity;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsPage extends Fragment implements IProgressTracker, IHandleMessage {

    /**
     * Serves as the log tag and as the prefix of the argument and bundle keys, so those keys are
     * specific to this class.
     */
    public static String className = NewsPage.class.getCanonicalName();
    /**
     * Static, so every page shares the activity passed to the most recent create call; it is only
     * used to mark a page's news as read.
     */
    static NewsActivity parentActivity;
    public static final String ARG_NUMBER_PAGE = String.format("%s.ARG_NUMBER_PAGE", className);
    public static String ITEM_INTENT_KEY = String.format("%s.ITEM_INTENT_KEY", className);
    /**
     * Set in onCreate and stored again by setState; setViews, setValues and onDestroy all branch
     * on it, and only ENPS_NORMALL owns a WebView and a download task.
     */
    NewsPageState newsPageState;
    private int pageNumber;
    /**
     * handleError loads this page, and onPageFinished compares against it so that showing the
     * error page does not mark the news as read.
     */
    public static final String FILE_ANDROID_ASSET_NEWS_404_HTML = "file:///android_asset/news/404.html";
    FrameLayout mainView;
    ProgressDialogView progressView;
    /**
     * Exists only in web mode; update() replaces it on every refresh, so onDestroy cancels and
     * aborts only the latest task.
     */
    HtmlDownloadTask htmlDownloadTasks;
    ScrollView rssView;
    ImageButton updateButton;

    /**
     * Supplied by create and restored from the saved state after recreation; every load path keys
     * on its link.
     */
    private NewsItem item;

    public void setNewsItem(NewsItem item) {
        this.item = item;
    }

    WebView newsFromSite;

    ImageView rssHeaderImage;
    TextView rssTitle;
    TextView rssDate;
    TextView rssText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle that create attaches.
        pageNumber = getArguments().getInt(ARG_NUMBER_PAGE);
        if (AppManager.getNewsSettings().isDisplayNewsFromSite()) {
            newsPageState = NewsPageState.ENPS_NORMALL;
        } else {
            newsPageState = NewsPageState.ENPS_RSS;
        }
        // A fragment recreated by the framework does not go through create, so the item saved in
        // onSaveInstanceState is read back here.
        if (savedInstanceState != null) {
            item = (NewsItem) savedInstanceState.get(ITEM_INTENT_KEY);

        }
    }

    /**
     * Forces a refresh with cache on and update on: doInBackground skips the stored copy,
     * downloads again and overwrites the cached row. The task is built and started through
     * runOnUi, so nothing happens if the fragment has no activity.
     */
    public void update() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                (htmlDownloadTasks = new HtmlDownloadTask(true, true, null, NewsPage.this, NewsPage.this)).execute();
            }
        });
    }

    @Override
    public void onDestroy() {
        LogManager.LogV(className, LogManager.getExecuteMethodName(), pageNumber);
        super.onDestroy();
        // Only the web mode has work to stop. Cancelling the task alone would not interrupt a
        // blocking download, so abort also cuts the HTTP request, and stopLoading halts the
        // WebView.
        switch (newsPageState) {
            case ENPS_NORMALL:
                htmlDownloadTasks.cancel(true);
                htmlDownloadTasks.abort();
                newsFromSite.stopLoading();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the item so that onCreate can restore it when the fragment is recreated.
        outState.putParcelable(ITEM_INTENT_KEY, item);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = (FrameLayout) inflater.inflate(R.layout.news_page, container, false);
        // The progress overlay must exist before setViews, because setViews hides it and the
        // WebView callbacks show it.
        progressView = new ProgressDialogView(mainView, inflater, container, savedInstanceState);
        setViews();
        setValues();
        return mainView;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Looks up the widgets for the current mode and configures them. rssView is found first
     * because setState toggles its visibility.
     */
    private void setViews() {
        LogManager.LogV(className, LogManager.getExecuteMethodName());
        rssView = (ScrollView) mainView.findViewById(R.id.news_page_rss_view);
        progressView.hide();
        setState(newsPageState);
        switch (newsPageState) {
            case ENPS_NORMALL:
                // The WebView is created in code, stays hidden until a page finishes loading, and
                // is added to mainView further down.
                newsFromSite = new WebView(getActivity());
                newsFromSite.setVisibility(View.GONE);

                NetworkManager.setupPolicy();
                WebSettings settings = newsFromSite.getSettings();
                settings.setJavaScriptEnabled(true);
                // The rewritten HTML calls this bridge through window.droid.errorObjectTag() and
                // droid.zoomImage(...).
                newsFromSite.addJavascriptInterface(iface, "droid");

                settings.setAllowFileAccess(true);
                settings.setAppCacheEnabled(true);
                settings.setDomStorageEnabled(true);
                // The initial app cache limit is 8 MiB (1024 * 1024 * 8); onReachedMaxAppCacheSize
                // below raises the quota whenever it fills.
                settings.setAppCacheMaxSize(1024 * 1024 * 8);
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
                newsFromSite.getSettings().setAppCachePath(appCachePath);
                newsFromSite.setBackgroundColor(Color.TRANSPARENT);

                // draw in software mode
                newsFromSite.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                newsFromSite.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                newsFromSite.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, final String url) {
                        try {
                            progressView.hide();
                            newsFromSite.setVisibility(View.VISIBLE);
                            updateButton.setVisibility(View.VISIBLE);
                            LogManager.LogVA(className, url);
                            if (!url.equals(FILE_ANDROID_ASSET_NEWS_404_HTML) && parentActivity != null) {
                                parentActivity.setReadNews(NewsPage.this.getPageNumber());
                            }
                        } catch (Exception e) {
                            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        updateButton.setVisibility(View.GONE);
                        progressView.show();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        if (!url.equals("file:///android_asset/webkit/")) {
                            if (YouTubeVideoPlayerActivity.initByUrl(url, getActivity())) {
                                LogManager.LogV(className, LogManager.getExecuteMethodName() + " check url - youtube", url);
                            } else if (TwitchTVVideoPlayerActivity.initByUrl(url, getActivity())) {
                                LogManager.LogV(className, LogManager.getExecuteMethodName() + " check url - twitch", url);
                            } else if (url != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                getActivity().startActivity(Intent.createChooser(intent, getString(R.string.news_page_choose)));
                            }
                        }
                        return true;

                    }
                });
                newsFromSite.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        // Passes the WebView's 0–100 load progress on to the overlay.
                        progressView.setProgress(progress);
                    }

                    @Override
                    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                        // Grants twice the space requested each time the cache is full; for
                        // example, 3 MB needed gives a 6 MB quota.
                        quotaUpdater.updateQuota(spaceNeeded * 2);
                    }
                });
                mainView.addView(newsFromSite);
                updateButton = (ImageButton) mainView.findViewById(R.id.news_page_update_button);
                // The WebView was added after the layout was inflated and sits above it, so the
                // button is raised back on top.
                updateButton.bringToFront();
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        update();
                    }
                });
                // First load uses cache on and update off: the stored page is tried first, and the
                // article is downloaded only if there is no valid stored copy.
                htmlDownloadTasks = new HtmlDownloadTask(true, false, null, this, this);
                break;
            case ENPS_RSS:
                rssHeaderImage = (ImageView) mainView.findViewById(R.id.news_page_rss_image);
                rssTitle = (TextView) mainView.findViewById(R.id.news_page_rss_title_text);
                rssDate = (TextView) mainView.findViewById(R.id.news_page_rss_date);
                rssText = (TextView) mainView.findViewById(R.id.news_page_rss_text);
                break;
        }
    }


    /**
     * Fills the page for the current mode. Any exception is logged, so a page with bad item data
     * stays empty instead of crashing.
     */
    private void setValues() {
        try {
            LogManager.LogV(className, LogManager.getExecuteMethodName());
            switch (newsPageState) {
                case ENPS_NORMALL:
                    // load html from website or database
                    htmlDownloadTasks.execute();
                    break;
                case ENPS_RSS:
                    // Fetches the item's header image through ViewUtils; the listener fades it in
                    // once the file is available.
                    ViewUtils.downloadFile(item.getLink(), NewsTable.TABLE_NAME, item.getImgSrc(), WidgetProvider.RSSITEMLOGO_PATH, ViewUtils.TYPE_VIDEO, AppManager.getNewsSettings().isRSSThumbnails(), new FileLoadingListener() {
                        @Override
                        public void onLoadingFailed(String url) {

                        }

                        @Override
                        public void onLoadingComplete(final String uri) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap firstBitmap = ViewUtils.scaleImage(uri, 110);
                                        // Fades from transparent to the scaled image over 2000 ms.
                                        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                                                new ColorDrawable(Color.TRANSPARENT),
                                                new BitmapDrawable(getResources(), firstBitmap)
                                        });
                                        rssHeaderImage.setImageDrawable(td);
                                        td.startTransition(2000);

                                    } catch (Exception e) {
                                        // If the file cannot be scaled, the ImageView keeps
                                        // whatever image the layout gives it.
                                        LogManager.LogEA(className, "if download = false and database empty for its news, link is invalid and shown default image", e.getLocalizedMessage(), uri);
                                    }
                                }
                            });
                            LogManager.LogVA(className, uri);
                        }
                    });

                    rssTitle.setText(item.getTitle());
                    // Uses the server language's locale, so month abbreviations follow the game
                    // server rather than the device.
                    rssDate.setText(
                            TimeDateUtils.getDateStringFromNormalTimestamp(
                                    item.getPubdate(),
                                    "dd MMM yyyy HH:mm:ss",
                                    new Locale(AppManager.getLocaleManager().getCurrentServerLang())
                            )
                    );
                    // The RSS description is HTML; LinkMovementMethod makes its links clickable.
                    rssText.setText(Html.fromHtml(item.getDesc()));
                    rssText.setMovementMethod(LinkMovementMethod.getInstance());
                    // An RSS page counts as read as soon as it is filled, unlike web mode, which
                    // waits for onPageFinished.
                    if (parentActivity != null) {
                        parentActivity.setReadNews(NewsPage.this.getPageNumber());
                    }
                    break;
            }
        } catch (NumberFormatException e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
    }


    /**
     * Records the state and shows rssView only for ENPS_RSS; every other state, including unknown
     * ones, hides it.
     */
    private void setState(NewsPageState newState) {

        newsPageState = newState;

        switch (newState) {
            case ENPS_LOADING:
                rssView.setVisibility(View.GONE);
                break;
            case ENPS_RSS:
                rssView.setVisibility(View.VISIBLE);
                break;
            case ENPS_NORMALL:
                rssView.setVisibility(View.GONE);
                break;
            default:
                rssView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds a page with its number in the arguments and its item set directly. It also overwrites
     * the static parentActivity for all pages.
     */
    public static NewsPage create(int page, NewsItem item, NewsActivity parent) {
        NewsPage home = new NewsPage();
        Bundle args = new Bundle();
        args.putInt(ARG_NUMBER_PAGE, page);
        home.setArguments(args);
        home.setNewsItem(item);
        parentActivity = parent;
        return (home);
    }

    public static void errorDialog(String message, String positiveButton, DialogInterface.OnClickListener positiveButtonListener, String negativeButton, DialogInterface.OnClickListener negativeButtonListener, Context context) {
        LogManager.LogV(className, LogManager.getExecuteMethodName(), message);
        // The dialog title is always the news activity title; the buttons use whatever labels and
        // listeners the caller passes.
        new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.news_activity_title)
                .setMessage(message)
                .setPositiveButton(positiveButton, positiveButtonListener)
                .setNegativeButton(negativeButton, negativeButtonListener).show();
    }

    @Override
    public void handleMessage(final String title, final String string) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (string != null)
                    Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void handleError(final String title, final String string) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                progressView.hide();
                newsFromSite.loadUrl(FILE_ANDROID_ASSET_NEWS_404_HTML);
                handleMessage(title, string);
            }
        });

    }

    @Override
    public void onProgress(TaskProgress message) {

    }

    @Override
    public void onCanceled(String s, Object... objects) {

    }


    @Override
    public void onComplete(String s, Object... objects) {
        // objects comes from HtmlDownloadTask.getOnCompleteParams: index 0 holds the HTML and
        // index 1 its validity flag.
        final String fullHtml = (objects != null && objects.length > 0) ? (String) objects[0] : null;
        boolean isValid = (objects != null && objects.length > 1) ? (Boolean) objects[1] : null;
        // Loads only valid HTML. Error paths have already shown a toast or the 404 page through
        // handleMessage or handleError.
        if (fullHtml != null && isValid) {

            runOnUi(new Runnable() {
                @Override
                public void run() {
                    newsFromSite.loadDataWithBaseURL("", fullHtml, "text/html", "UTF-8", "");
                }
            });
        }
    }

    /**
     * An inner class, so it can read item and the fragment's views. The cache flag stores the
     * cleaned page and maps media to local files; the update flag skips the stored copy.
     */
    public class HtmlDownloadTask extends Task {

        private boolean isCacheNewsHtml;
        private boolean isUpdateNewsHtml;
        private HttpGet request;
        Document doc;
        /**
         * Set to true by getClearNewsHtml only when the central block is found, and set by
         * restoreNews from whether the stored HTML is non-empty; doInBackground and onComplete
         * both decide on it.
         */
        boolean validNewsHtml = false;
        /**
         * Thumbnail source used for embeds that have no YouTube thumbnail.
         */
        String noPreviewSrc = "http://i.imgur.com/VD8WAZG.png";
        /**
         * The task's output; getOnCompleteParams passes it to onComplete.
         */
        private String fullHtml = null;

        public HtmlDownloadTask(boolean cache, boolean update, TaskProgress message, IHandleMessage handleErrorListener, IProgressTracker progressTrackerListener) {
            super(message, handleErrorListener, progressTrackerListener);
            setCacheNewsHtml(cache);
            setUpdateNewsHtml(update);
        }

        private boolean isCacheNewsHtml() {
            return isCacheNewsHtml;
        }

        private void setCacheNewsHtml(boolean isCacheNewsHtml) {
            this.isCacheNewsHtml = isCacheNewsHtml;
        }

        private boolean isUpdateNewsHtml() {
            return isUpdateNewsHtml;
        }

        private void setUpdateNewsHtml(boolean isUpdateNewsHtml) {
            this.isUpdateNewsHtml = isUpdateNewsHtml;
        }

        /**
         * Keeps only div#block_center of the page, rewrites embeds into clickable thumbnails,
         * makes root-relative paths absolute and, with isCache, maps media to local files. If the
         * block is missing, the input comes back unchanged and validNewsHtml is not set to true.
         */
        private String getClearNewsHtml(String html, String urlBase, boolean isCache) throws Exception {
            doc = Jsoup.parse(html);

            ArrayList<String> listRemoveBlocksBySrcHref = new ArrayList<String>();
            listRemoveBlocksBySrcHref.add("addthis.com");
            listRemoveBlocksBySrcHref.add("lightbox");
            listRemoveBlocksBySrcHref.add("odkl_share");
            listRemoveBlocksBySrcHref.add("mr_users_login_box_helper");

            for (String srcHref : listRemoveBlocksBySrcHref) {
                // For "lightbox" the selector is "[src*=lightbox], [href*=lightbox]", which
                // removes every element whose src or href contains that text.
                doc.select("[src*=" + srcHref + "]" + ", " + "[href*=" + srcHref + "]").remove();
            }

            String path = null;
            // updateNews passes null, which selects the default news directory; any other base
            // path is created if it is missing.
            if (urlBase == null) {
                path = WidgetProvider.NEWS_PATH;
            } else {
                path = urlBase;
                File news = new File(path);
                if (!news.exists()) {
                    news.mkdirs();
                }
            }

            // The block is cloned because the body is emptied below, which would otherwise take
            // the block with it.
            Elements content = doc.select("div#block_center").clone();

            if (!content.isEmpty()) {
                Element body = doc.body();
                content.attr("style", "background: transparent; width:100%; float : none; padding: 0; overflow:hidden; min-height:100%; ");
                // remove unnecessary tags excl .blockcontent
                content.select(">*, table.pluginlike").not(".blockcontent").remove();
                Elements blockcontent = content.select("div.blockcontent");
                blockcontent.attr("style", "margin: 0 auto; background:0; padding:0; min-height:0;");
                blockcontent.select("div.meta, div.hr").remove();


                Element htmlElem = doc.select("html").first();
                htmlElem.attr("style", "background:none;  min-width:100%; margin-top:0;");

                // The body is emptied and refilled with the cleaned block; the transparent
                // backgrounds let the WebView's transparent background show through.
                body.select(">*").remove();
                body.attr("style", "background:none;  font-size:14px; padding:10px; min-height:100%;");
                body.append(content.toString());


                // work with video tags
                Elements objects = doc.select("object, iframe");
                // Each object or iframe gets a div holding a notice, a link and a thumbnail; after
                // empty and appendChild, unwrap removes the original tag and leaves the holder in
                // its place.
                for (Element object : objects) {
                    // create base <div> tag
                    Element holder = doc.createElement("div");
                    holder.attr("style", "text-align:center;");
                    holder.attr("class", "video");
                    // add information text
                    Element span = holder.appendElement("span");
                    span.text("Click on the thumbnail to play video");
                    span.attr("style", "color:red; width: 100%; display:block");
                    // create <a> tag (url)
                    Element link = holder.appendElement("a");
                    link.attr("class", "video-link");
                    link.attr("style", "display:inline-block; position : relative;");
                    // add thumbnail
                    link.attr("href", object.attr("data"));
                    Element imgPrev = link.appendElement("img");
                    imgPrev.attr("class", "video-prev");
                    imgPrev.attr("style", "display:block;");
                    // get the youtube url of the embedded video
                    String youtubeUrl = YouTubeVideoPlayerActivity.getYoutubeUrl(object, true);
                    // YouTube embeds link to the video URL, which shouldOverrideUrlLoading hands
                    // to the player. Other embeds lose their href and call errorObjectTag through
                    // the bridge instead.
                    if (youtubeUrl != null) {
                        LogManager.LogVA(className, youtubeUrl);
                        String src = YouTubeVideoPlayerActivity.getYoutubeVideoThumbnailByUrl(youtubeUrl);
                        if (src == null) {
                            src = noPreviewSrc;
                        }
                        imgPrev.attr("src", (isCache ? "file://" : "") + ViewUtils.getSourcePath(item.getLink(), NewsTable.TABLE_NAME, src, path, ViewUtils.TYPE_VIDEO, isCache));
                        link.attr("href", youtubeUrl);
                    } else {
                        imgPrev.attr("src", (isCache ? "file://" : "") + ViewUtils.getSourcePath(item.getLink(), NewsTable.TABLE_NAME, noPreviewSrc, path, ViewUtils.TYPE_MEDIA, isCache));
                        link.removeAttr("href");
                        link.attr("onclick", String.format("javascript:window.droid.errorObjectTag()"));
                    }

                    object.empty();
                    object.appendChild(holder);
                    object.unwrap();
                }

                // correct path
                Elements media = doc.select("[src], [href]");
                String urlStr = NetworkManager.getCustomDomainLink(item.getLink());
                for (Element src : media) {
                    // regexp on link begin
                    Pattern relativePathReg = Pattern.compile("^/");
                    // Video thumbnails are skipped because their src was already set in the embed
                    // pass.
                    if (!src.attr("src").isEmpty() && !src.attr("class").equals("video-prev")) {
                        if (relativePathReg.matcher(src.attr("src")).find()) {
                            src.attr("src", urlStr + src.attr("src"));
                        }
                        String srcAtrr = src.attr("src");
                        String fullLocalUri = ViewUtils.getSourcePath(item.getLink(), NewsTable.TABLE_NAME, srcAtrr, path, ViewUtils.TYPE_MEDIA, isCache);
                        if (isCache) {

                            src.attr("src", "file://" + fullLocalUri);
                            // An image that is not already inside a link is wrapped in an anchor
                            // whose onclick passes its file URI to droid.zoomImage.
                            if (!src.parent().tagName().equals("a") && src.tagName().equals("img")) {
                                src.wrap(String.format("<a class='prev-image' style='display:inline-block;'  onclick=\"droid.zoomImage('%s');\">", src.attr("src")));
                            }

                        }
                    }
                    else if(!src.attr("href").isEmpty() && relativePathReg.matcher(src.attr("href")).find()){
                        src.attr("href", urlStr + src.attr("href"));
                    }
                }
                html = doc.toString();
                validNewsHtml = true;
                return html;
            }
            return html;
        }



        /**
         * Parses the query parameters of the given URI into a map that keeps insertion order; a
         * repeated name keeps its last value. On a parse error, the pairs gathered so far are
         * returned, which can be none.
         */
        public LinkedHashMap<String, String> decodeUrlParameters(String query) {
            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
            try {
                List<NameValuePair> params = URLEncodedUtils.parse(new URI(query), "UTF-8");
                for (NameValuePair param : params) {
                    paramsMap.put(param.getName(), param.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return paramsMap;
        }


        @Override
        protected void onPreExecute() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    newsFromSite.setVisibility(View.GONE);
                    updateButton.setVisibility(View.GONE);
                    progressView.show();
                    progressView.setProgress(-1);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                LogManager.LogVA(className, item.getLink());
                if (isCancelled()) {
                    return 1;
                }
                // In update mode, restore is skipped and the HTML is always downloaded.
                fullHtml = isUpdateNewsHtml() ? null : restoreNews();
                if (isCancelled()) {
                    return 1;
                }
                if (!validNewsHtml || isUpdateNewsHtml()) {
                    fullHtml = updateNews(isCacheNewsHtml());
                    // The log line expects the downloaded HTML to have at least 50 characters.
                    LogManager.LogVA(className, "update news", fullHtml.substring(0, 50));
                }
                if (validNewsHtml) {
                    return null;
                } else {
                    // A page without the central block lands in the generic catch below, which
                    // falls back to the stored copy.
                    throw new Exception("not contains html div.l-content " + fullHtml.substring(0, 50));
                }
            } catch (NetworkException e) {
                LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
                // A 404 means the article is gone, so its row is removed and the error page shown.
                // For other network failures, a valid stored copy is used with a toast, and
                // otherwise the error page is shown.
                if (e.getStateRequest() == 404) {
                    AppManager.getDatabase().getNewsTable().removeNewsItem(item.getLink());
                    handleError((String) getActivity().getTitle(), getActivity().getResources().getString(R.string.not_found_current_news_removed));
                } else if ((fullHtml = restoreNews()) != null && validNewsHtml) {
                    // other answers of the site fall back to the stored page, as other errors do
                    handleMessage((String) getActivity().getTitle(), getActivity().getResources().getString(R.string.request_failed_restored_complete));
                } else {
                    handleError(null, null);
                }
                return null;
            } catch (SQLException e) {
                // Database errors skip the fallback and go straight to the error page.
                LogManager.LogEA(className, "sql error", ViewUtils.getErrorMessage(e));
                handleError(null, null);
                return null;
            } catch (Exception e) {
                // if error occurs getting url content, restores from the database
                try {
                    // restoreNews resets validNewsHtml, so a failed download's state does not leak
                    // into this check.
                    fullHtml = restoreNews();
                    if (fullHtml != null && validNewsHtml) {
                        handleMessage((String) getActivity().getTitle(), getActivity().getResources().getString(R.string.request_failed_restored_complete));
                        return null;
                    } else {
                        throw new Exception("invalid restored html");
                    }
                } catch (Exception exception) {
                    LogManager.LogEA(className, "invalid get html", ViewUtils.getErrorMessage(exception));
                    handleError(null, null);
                    return null;
                }

            }
        }

        /**
         * load and clear html
         */
        public String updateNews(boolean isCache) throws Exception, NetworkException, SQLException {
            // Kept in a field so that abort can cancel the request from onDestroy.
            request = new HttpGet(item.getLink());
            String html = getClearNewsHtml(NetworkManager.getHtml(request), null, isCache);
            // Only pages that contained the central block are stored, keyed by the item link, so
            // an invalid download never replaces a good stored copy.
            if (validNewsHtml && isCache) {
                ContentValues dataToInsert = new ContentValues();
                dataToInsert.put(NewsTable.FIELD_URL, item.getLink());
                dataToInsert.put(NewsTable.FIELD_HTML, html);
                long id = AppManager.getDatabase().getNewsTable().updateOrInsert(dataToInsert);
                LogManager.LogVA(className, id);
            }
            return html;
        }

        /**
         * Reads the stored HTML for the item's link, or null when there is no row, and sets
         * validNewsHtml to whether the result is non-empty.
         */
        public String restoreNews() throws SQLException {
            Cursor cursor = AppManager.getDatabase().getWritableDatabase().query(
                    NewsTable.TABLE_NAME,
                    new String[]{
                            NewsTable.FIELD_HTML,
                            NewsTable.FIELD_PUBDATE
                    },
                    String.format("%s = ?", NewsTable.FIELD_URL),
                    new String[]{item.getLink()},
                    null,
                    null,
                    null);
            // Only the first matching row is used.
            String html = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(NewsTable.FIELD_HTML.trim())) : null;
            cursor.close();
            validNewsHtml = !(html == null || html != null && html.isEmpty());
            LogManager.LogVA(className, "restore news", html != null ? html.substring(0, 50) : "");
            return html;
        }

        /**
         * request is null until updateNews runs, so aborting before a download is a no-op.
         */
        public void abort() {
            if (request != null) {
                request.abort();
            }
        }


        @Override
        public Object[] getOnCompleteParams() {
            // onComplete depends on this order: the HTML first, then the validity flag.
            return new Object[]{fullHtml, validNewsHtml};
        }
    }

    /**
     * Drops the runnable when the fragment has no activity, for example when a task finishes after
     * the page has been closed.
     */
    void runOnUi(Runnable run) {
        if (getActivity() != null) getActivity().runOnUiThread(run);
    }

    /**
     * One bridge per page, registered in setViews under the name "droid".
     */
    private JIFace iface = new JIFace();

    // only the annotated methods are reachable from the page's scripts
    class JIFace {

        @JavascriptInterface
        public void update() {
            // Lets a script in the page trigger the same refresh as the update button.
            NewsPage.this.update();
        }

        @JavascriptInterface
        public void playYoutubeVideo(String videoId) {
            LogManager.LogV(className, LogManager.getExecuteMethodName(), videoId);
            // Starts the YouTube player from a bare video id instead of a URL.
            YouTubeVideoPlayerActivity.initById(videoId, getActivity());
        }

        @JavascriptInterface
        public void playTwitchVideo(String url) {
            LogManager.LogV(className, LogManager.getExecuteMethodName(), url);
            TwitchTVVideoPlayerActivity.initByUrl(url, getActivity());
        }

        @JavascriptInterface
        public void errorObjectTag() {
            LogManager.LogV(className, LogManager.getExecuteMethodName());
            // Shows the error dialog with only an OK label and no listener; this is the onclick
            // target of embeds that are not YouTube.
            errorDialog(getActivity().getString(R.string.news_page_error_object_tag), getActivity().getString(android.R.string.ok), null, null, null, getActivity());
        }

        @JavascriptInterface
        public void zoomImage(String url) {
            LogManager.LogV(className, LogManager.getExecuteMethodName());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "image/*");
            NewsPage.this.startActivity(intent);

        }

    }
}
