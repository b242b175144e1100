/*
 * Shows one of three ranking lists: top 100 players, tracked users, or top 100 clans. The user
 * picks the list through server, category and class buttons, and each button click moves an index
 * forward. rebuildList clamps the indexes into range, updates the button labels and stores the
 * selection in the Top100 settings. It then starts a Top100RequestAsyncTask through
 * AsyncTaskManager. The task reads cached rows from the database, fetches fresh data when forced
 * or when the cache is older than the configured step, parses it into items and installs a list
 * adapter on the UI thread. When the task finishes, the share menu item gets a text intent built
 * from the first rows, and tapping or long-pressing a row opens share or remove dialogs.
 */
package com.zalrovan.warfacewidget.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.WidgetApplication;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.ListViewItem;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.Parser;
import com.zalrovan.warfacewidget.core.ParserException;
import com.zalrovan.warfacewidget.core.asynctaskmanager.AsyncTaskManager;
import com.zalrovan.warfacewidget.core.asynctaskmanager.IHandleMessage;
import com.zalrovan.warfacewidget.core.asynctaskmanager.IProgressTracker;
import com.zalrovan.warfacewidget.core.asynctaskmanager.Task;
import com.zalrovan.warfacewidget.core.asynctaskmanager.TaskProgress;
import com.zalrovan.warfacewidget.core.utils.TimeDateUtils;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.data.sql.RankTable;
import com.zalrovan.warfacewidget.data.sql.UserRankTable;
import com.zalrovan.warfacewidget.news.ui.NewsActivity;
import com.zalrovan.warfacewidget.rank.data.Top100ClansItem;
import com.zalrovan.warfacewidget.rank.data.Top100ClansParser;
import com.zalrovan.warfacewidget.rank.data.Top100Item;
import com.zalrovan.warfacewidget.rank.data.Top100Parser;
import com.zalrovan.warfacewidget.rank.data.TopUsersItem;
import com.zalrovan.warfacewidget.rank.data.TopUsersParser;
import com.zalrovan.warfacewidget.rank.ui.Top100ClansModelAdapter;
import com.zalrovan.warfacewidget.rank.ui.Top100ModelAdapter;
import com.zalrovan.warfacewidget.rank.ui.TopUsersModelAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.xml.sax.XMLReader;

/**
 * Activity hosting the ranking list; it acts as message handler and progress tracker for its own
 * background task and listens for share-target choices from the action bar provider.
 */
public class RatingActivity extends FragmentActivity implements IHandleMessage, IProgressTracker, ShareActionProvider.OnShareTargetSelectedListener {
    public static final String className = RatingActivity.class.getCanonicalName();
    /**
     * Bundle key under which the expanded/collapsed state of the list survives recreation.
     */
    public static String LIST_EXPANDED_INTENT = String.format("%s.LIST_EXPANDED_INTENT", className);

    /**
     * Category codes start at 1. They are sent unchanged as the category request parameter, and
     * offsetIndexCategory is subtracted from them to index the categories label array.
     */
    public static final int TOP_100 = 1;
    public static final int TOP_USERS = 2;
    public static final int TOP_100_CLANS = 3;
    public static final String KEY_HEIGHT_ACTION_BAR = String.format("%s.KEY_HEIGHT_ACTION_BAR", className);
    /**
     * Static, so the static startTapFieldAnimation can reach it; it is reloaded in each onCreate,
     * and startTapFieldAnimation needs onCreate to have run at least once.
     */
    private static Animation tapFieldAnimation;
    String[] servers = null;
    String[] categories = null;
    String[] classes = null;
    /**
     * Offsets mark the lowest valid index for categories whose server or class numbering starts at
     * 1 rather than 0; the current index of each stays in the range checked by the normalize
     * methods.
     */
    int offsetIndexServer = 1;
    int currentIndexServer = 0;
    int offsetIndexCategory = TOP_100;
    int currentIndexCategory = offsetIndexCategory;
    int offsetIndexClass = 1;
    int currentIndexClass = 0;
    Button serverButton, categoryButton, classButton, addUserButton;
    ListView ratingListView;
    TextView dateTextView;
    ImageView expandListIndicator;
    private boolean listExpanded = false;
    /**
     * Request format filled in doInBackground with the server, category and class indexes in that
     * order.
     */
    String domainLink = "http://wf.mail.ru/dynamic/ajax/index.php?do=get_ladder_info&server=%s&category=%s&subcategory=%s";
    /**
     * Maximum age in milliseconds of cached ranking data before it is fetched again; one hour
     * until load() replaces it from settings.
     */
    long stepUpdateTop100RankActivity = DateUtils.HOUR_IN_MILLIS;
    /**
     * Fallback pixel size for menu icons, used while the action bar reports a height of 0 and kept
     * across recreation in the saved state.
     */
    private int heightActionBar = 96;
    /**
     * Kept so onPostExecute can reach the share item; null until onCreateOptionsMenu succeeds.
     */
    private Menu _menu = null;
    private AsyncTaskManager asyncTaskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        // The manager reports progress to this activity; handleRetainedTask is given whatever
        // instance survived a configuration change, so a running request can be picked up again.
        asyncTaskManager = new AsyncTaskManager(this, this);
        asyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

        serverButton = (Button) findViewById(R.id.rating_activity_server_button);
        categoryButton = (Button) findViewById(R.id.rating_activity_category_button);
        classButton = (Button) findViewById(R.id.rating_activity_class_button);
        addUserButton = (Button) findViewById(R.id.rating_activity_add_user);
        // The add-user button uses a custom font loaded from the assets folder.
        addUserButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/airborne.ttf"));
        expandListIndicator = (ImageView) findViewById(R.id.rating_activity_expand_list_indicator);
        ratingListView = (ListView) findViewById(R.id.rating_activity_listview);
        // The list shows the empty view whenever its adapter is null or has no rows, for example
        // after a failed request.
        ratingListView.setEmptyView(findViewById(R.id.rating_activity_empty_list_view));
        dateTextView = (TextView) findViewById(R.id.rating_activity_date_textview);

        AdBannerFragment.setBanner(this, savedInstanceState, R.id.news_activity_adbanner_layout);

        // Loaded on every creation, so the static field always refers to an animation built with a
        // live context.
        tapFieldAnimation = AnimationUtils.loadAnimation(this, R.anim.tap_prefs_field);
        tapFieldAnimation.reset();

        // Restore only on recreation; on first launch the list starts collapsed and the default
        // icon height is used.
        if (savedInstanceState != null) {
            listExpanded = savedInstanceState.getBoolean(LIST_EXPANDED_INTENT, false);
            heightActionBar = savedInstanceState.getInt(NewsActivity.KEY_HEIGHT_ACTION_BAR);
        }

        // load() must run first because the normalize methods inside rebuildList read the server,
        // category and class arrays it fills.
        load();
        rebuildList(false);
        expandList(listExpanded);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return asyncTaskManager.retainTask();
    }

    /**
     * Reloads the saved selection and refresh interval, and fills the three label arrays from
     * resources. Values from settings are not range-checked here; rebuildList clamps them.
     */
    void load() {
        AppManager.getTop100Settings().load();
        currentIndexServer = AppManager.getTop100Settings().getCurrentIndexServer();
        currentIndexCategory = AppManager.getTop100Settings().getCurrentIndexCategory();
        currentIndexClass = AppManager.getTop100Settings().getCurrentIndexClass();
        stepUpdateTop100RankActivity = AppManager.getTop100Settings().getStepUpdateTop100RankActivity();
        servers = getResources().getStringArray(R.array.servers);
        categories = getResources().getStringArray(R.array.categories);
        classes = getResources().getStringArray(R.array.classes_top100);
    }

    /**
     * Normalizes the three indexes, sets button labels and visibility, starts a new request task
     * and persists the clamped indexes. Passing update=true makes the task fetch from the network
     * whatever the cache age.
     */
    void rebuildList(final boolean update) {
        normalizeCurrentIndexServer();
        normalizeCurrentIndexCategory();
        normalizeCurrentIndexClasses();

        // The add-user button is hidden by default and shown again only for the tracked-users
        // category on a server index other than 0.
        addUserButton.setVisibility(View.GONE);
        switch (currentIndexCategory) {
            case TOP_100:
                classButton.setText(String.format("%s %s", getString(R.string.rating_activity_class_button_text), classes[currentIndexClass]));
                classButton.setVisibility(View.VISIBLE);
                break;
            case TOP_USERS:
                classButton.setVisibility(View.GONE);
                if (currentIndexServer != 0) {
                    addUserButton.setVisibility(View.VISIBLE);
                }
                break;
            case TOP_100_CLANS:
                classButton.setVisibility(View.GONE);
                break;
        }
        serverButton.setText(String.format("%s %s", getString(R.string.rating_activity_server_button_text), servers[currentIndexServer]));
        // The category code is shifted to a zero-based label index, so TOP_100_CLANS (3) shows
        // categories[2].
        categoryButton.setText(String.format("%s %s", getString(R.string.rating_activity_category_button_text), categories[currentIndexCategory - offsetIndexCategory]));

        // A fresh task is built for every rebuild; it is marked non-cancelable and registered with
        // the manager before execute so progress and retention go through it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Top100RequestAsyncTask task = new Top100RequestAsyncTask(new TaskProgress(getString(R.string.wait)), RatingActivity.this, update);
                task.setCancelableTask(false);
                asyncTaskManager.setupTask(task);
                task.execute();
            }
        });
        // Settings are written after the task is started, and they store the indexes already
        // clamped by the normalize calls.
        AppManager.getTop100Settings().setCurrentIndexServer(currentIndexServer);
        AppManager.getTop100Settings().setCurrentIndexCategory(currentIndexCategory);
        AppManager.getTop100Settings().setCurrentIndexClass(currentIndexClass);
        AppManager.getTop100Settings().save();
    }

    /**
     * Builds the share-dialog preview: inflates the share layout and inserts the row view produced
     * by the adapter class for the current category. The item must be of that category's item
     * type, and an unknown category throws.
     */
    View getShareRatingPreview(View v, ListViewItem item) throws Exception {
        View v1 = LayoutInflater.from(this).inflate(R.layout.share_rating_layout, null);
        FrameLayout container = ((FrameLayout) v1.findViewById(R.id.sharing_layout_preview_sharing_content));
        switch (currentIndexCategory) {
            case TOP_100:
                container.addView(Top100ModelAdapter.getViewWithParam(this, null, (Top100Item) item));
                break;
            case TOP_USERS:
                container.addView(TopUsersModelAdapter.getViewWithParam(this, null, (TopUsersItem) item));
                break;
            case TOP_100_CLANS:
                container.addView(Top100ClansModelAdapter.getViewWithParam(this, null, (Top100ClansItem) item));
                break;
            default:
                throw new Exception(className + " getShareRatingPreview() " + "Error: Undefined category");
        }

        return v1;
    }

    /**
     * Dispatches on the id of the clicked view. Index buttons only increment their index;
     * rebuildList then wraps it back into range, so repeated clicks cycle through the values.
     */
    public void onClick(View v) {
        int idButton = v.getId();
        LogManager.LogVA(className, idButton);
        switch (idButton) {
            case R.id.rating_activity_server_button:
                currentIndexServer++;
                startTapFieldAnimation(v);
                rebuildList(false);
                break;
            case R.id.rating_activity_category_button:
                // Example: from TOP_100_CLANS (3) the increment gives 4, which normalization turns
                // back to TOP_100 (1), and the class index resets to 0. Entering clans sets the
                // class to 1, and tracked users keep the old class index because they show no
                // class button.
                currentIndexCategory++;
                normalizeCurrentIndexCategory();
                switch (currentIndexCategory) {
                    case TOP_100:
                        currentIndexClass = 0;
                        break;
                    case TOP_100_CLANS:
                        currentIndexClass = offsetIndexClass;
                        break;
                }
                startTapFieldAnimation(v);
                rebuildList(false);
                break;
            case R.id.rating_activity_class_button:
                currentIndexClass++;
                startTapFieldAnimation(v);
                rebuildList(false);
                break;
            case R.id.rating_activity_expand_list:
                expandList(!listExpanded);
                break;
        }
        // Logs the class index after any click, including clicks that did not change it.
        LogManager.LogEA(className, currentIndexClass);
    }

    /**
     * Keeps the category within [offset, categories.length + offset), falling back to the first
     * category, and switches the server label array because the tracked-users category uses its
     * own server list.
     */
    void normalizeCurrentIndexCategory() {
        currentIndexCategory = (currentIndexCategory >= offsetIndexCategory && currentIndexCategory < categories.length + offsetIndexCategory) ? currentIndexCategory : offsetIndexCategory;
        switch (currentIndexCategory) {
            case TOP_USERS:
                servers = getResources().getStringArray(R.array.servers_top_users);
                break;
            default:
                servers = getResources().getStringArray(R.array.servers);
                break;
        }
    }

    /**
     * Clamps the server index to [0, servers.length), resetting to 0 when it is out of range. For
     * clans the valid range is shifted up by offsetIndexServer, so index 0 becomes 1; with 4
     * servers, clans accept 1 to 4.
     */
    void normalizeCurrentIndexServer() {
        currentIndexServer = (currentIndexServer >= 0 && currentIndexServer < servers.length) ? currentIndexServer : 0;
        switch (currentIndexCategory) {
            case TOP_100:
                currentIndexServer = (currentIndexServer >= 0 && currentIndexServer < servers.length) ? currentIndexServer : 0;
                break;
            case TOP_100_CLANS:
                currentIndexServer = (currentIndexServer >= offsetIndexServer && currentIndexServer < servers.length + offsetIndexServer)
                        ? currentIndexServer : offsetIndexServer;
                break;
        }
    }

    /**
     * Loads the class label array that belongs to the category and clamps the class index into it.
     * Top 100 uses [0, length) and falls back to 0, clans use [1, length + 1) and fall back to 1,
     * and tracked users change nothing.
     */
    void normalizeCurrentIndexClasses() {
        switch (currentIndexCategory) {
            case TOP_100:
                classes = getResources().getStringArray(R.array.classes_top100);
                currentIndexClass = (currentIndexClass >= 0 && currentIndexClass < classes.length) ? currentIndexClass : 0;
                break;
            case TOP_100_CLANS:
                classes = getResources().getStringArray(R.array.classes_top100_clans);
                currentIndexClass = (currentIndexClass >= offsetIndexClass && currentIndexClass < classes.length + offsetIndexClass)
                        ? currentIndexClass : offsetIndexClass;
                break;
        }
    }

    /**
     * clearAnimation first so a second quick tap restarts the animation from the beginning instead
     * of being ignored.
     */
    public static void startTapFieldAnimation(View v) {
        v.clearAnimation();
        v.startAnimation(tapFieldAnimation);
    }

    /**
     * Expanding hides the whole button bar so the list takes its space, and the indicator arrow
     * shows which way the next tap will go.
     */
    private void expandList(boolean ok) {
        listExpanded = ok;
        LinearLayout buttonsLayout = ((LinearLayout) findViewById(R.id.rating_activity_buttons_linear_layout));
        if (listExpanded) {
            buttonsLayout.setVisibility(View.GONE);
            expandListIndicator.setImageResource(R.drawable.list_arrow_down);
        } else {
            buttonsLayout.setVisibility(View.VISIBLE);
            expandListIndicator.setImageResource(R.drawable.list_arrow_up);
        }
    }

    /**
     * Inflates the menu resource, then adds rate, update and share items shown as actions, with
     * icons scaled to the action bar height. Any exception is logged and false is returned, so the
     * menu is not shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean showMenu = false;
        try {
            getMenuInflater().inflate(R.menu.ratingactivity_menu, menu);

            MenuItem rateItem = menu.add(0, R.id.action_rate, 0, R.string.action_rate);
            rateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            Drawable rateIcon = getResources().getDrawable(R.drawable.ic_thumbs_up);
            MenuItem updateItem = menu.add(0, R.id.action_update, 0, R.string.action_update);
            updateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            Drawable updateIcon = getResources().getDrawable(R.drawable.widget_update_icon);
            MenuItem shareItem = menu.add(0, R.id.action_share, 0, R.string.action_share);
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Share item gets its own provider; the history file name keeps this screen's
            // share-target history separate from other screens.
            ShareActionProvider provider = new ShareActionProvider(this);
            provider.setShareHistoryFileName("ratingactivity_share.xml");
            shareItem.setActionProvider(provider);
            Drawable shareIcon = getResources().getDrawable(android.R.drawable.ic_menu_share);

            // The action bar height is 0 before layout, so the last known or restored value is
            // kept in that case.
            if (getActionBar().getHeight() != 0) {
                heightActionBar = getActionBar().getHeight();
            }
            rateItem.setIcon(ViewUtils.scaleImage(rateIcon, heightActionBar));
            updateItem.setIcon(ViewUtils.scaleImage(updateIcon, heightActionBar));
            shareItem.setIcon(ViewUtils.scaleImage(shareIcon, heightActionBar));

            // Stored before calling super so the task's onPostExecute can attach a share intent
            // once data has loaded.
            _menu = menu;
            showMenu = super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
        return showMenu;
    }

    /**
     * Rate opens the store page, and update forces a network refresh through rebuildList(true).
     * All other ids go to the superclass, whose answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_rate:
                Intent iRate = new Intent(Intent.ACTION_VIEW, Uri.parse(WidgetApplication.MARKET_URI));
                startActivity(iRate);
                break;
            case R.id.action_update:
                rebuildList(true);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the plain-text share intent from the current selection labels, the data date and the
     * top rows of the list. Any exception is logged and null is returned.
     */
    private Intent getDefaultShareIntent() {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String subject = getString(R.string.share_with_help) + " " + getString(R.string.app_name);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // Layout: app name and store link, a blank line, the class label (top 100 only),
            // server and category labels, another blank line, then the date text, followed by the
            // ranked lines.
            String content = String.format("%s\n%s\n\n%s%s\n%s\n\n%s\n", getString(R.string.app_name),
                    WidgetApplication.MARKET_LINK,
                    currentIndexCategory == TOP_100 ? classButton.getText() + "\n" : "",
                    serverButton.getText(),
                    categoryButton.getText(),
                    dateTextView.getText());
            ListViewItem item;
            // the first five entries of the current list go into the shared text
            for (int i = 0; i < 5; i++) {
                // The tracked-users category adds no ranked lines; only top 100 and clans rows are
                // written.
                switch (currentIndexCategory) {
                    case TOP_100:
                        item = (Top100Item) ratingListView.getAdapter().getItem(i);
                        // Example line: "1. name 57% classname;". The nickname is HTML-decoded, %%
                        // prints a literal percent sign, and the class label is picked by the
                        // item's class index and lowercased in the default locale.
                        content += String.format("%s. %s %s%% %s;\n", i + 1, Html.fromHtml(((Top100Item) item).getNickname()), ((Top100Item) item).getProgress(), classes[((Top100Item) item).getClasstime()].toLowerCase(Locale.getDefault()));
                        break;
                    case TOP_100_CLANS:
                        item = (Top100ClansItem) ratingListView.getAdapter().getItem(i);
                        // Clan line: position, clan name, owner nickname, then the two numeric
                        // values joined by a slash.
                        content += String.format("%s. %s %s %s/%s;\n", i + 1, ((Top100ClansItem) item).getClanName(), ((Top100ClansItem) item).getOwnerNickname(), ((Top100ClansItem) item).getPos2(), ((Top100ClansItem) item).getPos3());
                        break;
                }
            }

            intent.putExtra(Intent.EXTRA_TEXT, content);

            LogManager.LogV(NewsActivity.className, LogManager.getExecuteMethodName(), intent, content);
            return intent;
        } catch (NumberFormatException nfe) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(nfe));
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
        return null;
    }

    @Override
    public void onProgress(TaskProgress message) {

    }

    @Override
    public void onComplete(String className, Object... params) {

    }

    @Override
    public void onCanceled(String className, Object... params) {

    }

    /**
     * Messages reported by tasks are only logged, tagged with this activity's class name.
     */
    @Override
    public void handleMessage(String className, String message) {
        LogManager.LogEA(RatingActivity.className, className, message);
    }

    @Override
    public void handleError(String className, String message) {

    }

    /**
     * Background request that loads and parses the selected ranking and installs its adapter. Each
     * instance also reattaches the add-user, long-press and tap listeners that depend on the
     * current category.
     */
    class Top100RequestAsyncTask extends Task {
        /**
         * Result codes returned from doInBackground: 0 when loading threw, 1 otherwise.
         */
        private final int CODE_ERROR = 0;
        private final int CODE_OK = 1;
        public final String className = Top100RequestAsyncTask.class.getCanonicalName();
        /**
         * Timestamp of the shown data, filled in doInBackground and formatted into the date label.
         */
        long date = 0;

        /**
         * needUpdate is set after the superclass constructor and field initializers have run, so
         * the passed value is the one the task uses.
         */
        public Top100RequestAsyncTask(TaskProgress message, IHandleMessage _handleError, boolean _needUpdate) {
            super(message, _handleError);
            needUpdate = _needUpdate;
            init();
        }

        /**
         * Installs the view listeners. Because every new task calls this, each rebuild replaces
         * the previous listeners with ones bound to the newest task.
         */
        public void init() {
            addUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.LogEA(className, "click");
                    AlertDialog.Builder alert = new AlertDialog.Builder(RatingActivity.this);

                    LinearLayout mainLinearLayout = new LinearLayout(RatingActivity.this);
                    mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    mainLinearLayout.setGravity(Gravity.CENTER);
                    // The fixed id 1000 lets the OK handler find this field again through the
                    // dialog rather than through the captured variable.
                    final EditText input = new EditText(RatingActivity.this);
                    input.setId(1000);
                    TextView text = new TextView(RatingActivity.this);
                    // Help text is HTML; the custom tag handler turns its list items into bulleted
                    // lines.
                    text.setText(Html.fromHtml(getString(R.string.rating_activity_help_add_user), null, new ListTagHandler()));
                    // 25 dp converted to pixels, e.g. 50 px at density 2.0, used for the text
                    // padding and the input's side margins.
                    int padding = (int) (25 * getResources().getDisplayMetrics().density);
                    text.setPadding(padding, padding, padding, padding);
                    LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    inputLayoutParams.setMargins(padding, 0, padding, 0);
                    input.setLayoutParams(inputLayoutParams);
                    mainLinearLayout.addView(input);
                    mainLinearLayout.addView(text);
                    alert.setView(mainLinearLayout);

                    alert.setTitle(R.string.rating_activity_input_id);

                    alert.setNegativeButton(android.R.string.no, null);
                    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            EditText input = (EditText) ((AlertDialog) dialog).findViewById(1000);
                            final Editable value = input.getText();
                            final String out = value.toString();
                            // Fetches and stores the entered user for the current server, then
                            // rebuilds the list so the new entry appears. Only the listed request
                            // states show a toast; other states are only logged.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        TopUsersParser parser = new TopUsersParser(true);
                                        parser.saveData(String.format("http://rating-backend.example/get.php?id=%s&server=%s", out, currentIndexServer));
                                        rebuildList(false);
                                    } catch (ParserException ex) {
                                        LogManager.LogEA(className, ViewUtils.getErrorMessage(ex));
                                        switch (ex.getStateRequest()) {
                                            case Parser.REQUEST_FAILED:
                                                showToast(getString(R.string.request_failed), Toast.LENGTH_LONG);
                                                break;
                                            // This state is shown to the user as "user already
                                            // exists".
                                            case Parser.LIST_RESTORED:
                                                showToast(getString(R.string.rating_activity_user_exists), Toast.LENGTH_LONG);
                                                break;
                                            case Parser.XML_INVALID:
                                                showToast(getString(R.string.request_failed), Toast.LENGTH_LONG);
                                                break;
                                        }
                                    } catch (Exception ex) {
                                        LogManager.LogEA(className, ViewUtils.getErrorMessage(ex));
                                        showToast(getString(R.string.unknown_error), Toast.LENGTH_LONG);
                                    }
                                }
                            });
                        }
                    }).create().show();
                }

                // renders <li> items of the help text as bulleted lines
                class ListTagHandler implements Html.TagHandler {
                    /**
                     * Toggles on each li callback, first for the opening and then the closing tag,
                     * so a bullet is written only on the opening one. If the text already ends
                     * with a newline, only the tab and bullet are added.
                     */
                    boolean first = true;

                    @Override
                    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
                        if (tag.equals("li")) {
                            char lastChar = 0;
                            if (output.length() > 0) {
                                lastChar = output.charAt(output.length() - 1);
                            }
                            if (first) {
                                if (lastChar == '\n') {
                                    output.append("\t\u2022  ");
                                } else {
                                    output.append("\n\t\u2022  ");
                                }
                                first = false;
                            } else {
                                first = true;
                            }
                        }
                    }
                }
            });

            // Long press is handled only for tracked users. Returning false for other categories
            // lets the normal tap handling apply.
            ratingListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                    boolean longClickHandled = false;
                    switch (currentIndexCategory) {
                        case TOP_USERS:
                            // Item is taken from the adapter's backing list at the pressed
                            // position, so it carries the id and server the removal needs.
                            final TopUsersItem item = ((TopUsersModelAdapter) ratingListView.getAdapter()).getList().get(arg2);

                            new AlertDialog.Builder(RatingActivity.this)
                                    .setMessage(R.string.rating_activity_remove_user)
                                    .setIcon(android.R.drawable.ic_dialog_dialer)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Deletes the user row for that id and server, then
                                            // rebuilds so the list reflects the removal.
                                            AppManager.getDatabase().getUserRankTable().removeUser(item.getId(), item.getServer());
                                            rebuildList(false);
                                        }
                                    })
                                    .setNeutralButton(android.R.string.no, null)
                                    .create().show();
                            longClickHandled = true;
                            break;
                    }
                    return longClickHandled;
                }
            });
            // Tap opens a dialog with the row preview. On OK the preview is rendered to a PNG
            // under the widget image path and shared with the store link through a chooser.
            ratingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, final View arg1, final int arg2, long arg3) {
                    AlertDialog.Builder shareDialog = new AlertDialog.Builder(RatingActivity.this);
                    try {
                        final View v = getShareRatingPreview(arg1, (ListViewItem) ratingListView.getAdapter().getItem(arg2));
                        shareDialog
                                .setMessage(R.string.share_item)
                                .setView(v)
                                .setIcon(android.R.drawable.ic_dialog_dialer)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    ListViewItem listViewItem = (ListViewItem) ratingListView.getAdapter().getItem(arg2);
                                                    // Enables and builds the view's drawing cache, takes
                                                    // the bitmap, then turns caching back off.
                                                    v.getDrawingCache(true);
                                                    v.buildDrawingCache();
                                                    Bitmap bm = v.getDrawingCache();
                                                    v.getDrawingCache(false);
                                                    String dir = WidgetProvider.IMG_PATH;
                                                    // File name comes from the item's preview string, so
                                                    // sharing the same row again overwrites the earlier
                                                    // image.
                                                    String filename = String.format("%s.png", listViewItem.getPreviewStr());
                                                    File file = new File(dir, filename);
                                                    OutputStream fout = new FileOutputStream(file);
                                                    OutputStream fOut = new BufferedOutputStream(fout);
                                                    // PNG is lossless, so the quality value 100 is
                                                    // ignored by the encoder.
                                                    bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                                    fOut.flush();
                                                    fOut.close();
                                                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                    // The image is passed as a plain file URI to its
                                                    // absolute path.
                                                    Uri screenshotUri = Uri.parse("file://" + file.getAbsolutePath());
                                                    sharingIntent.setType("image/png");
                                                    String subject = getString(R.string.share_with_help) + " " + getString(R.string.app_name);
                                                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, WidgetApplication.MARKET_LINK);
                                                    startActivity(Intent.createChooser(sharingIntent, null));
                                                } catch (FileNotFoundException e) {
                                                    LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
                                                } catch (IOException e) {
                                                    LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
                                                }
                                            }
                                        })
                                .setNeutralButton(android.R.string.no, null)
                                .create().show();
                    } catch (Exception ex) {
                        LogManager.LogEA(className, ViewUtils.getErrorMessage(ex));
                    }
                }
            });
        }

        /**
         * Posts the toast to the UI thread because it is called from doInBackground.
         */
        private void showToast(final String str, final int time) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(RatingActivity.this, str, time).show();
                }
            });
        }

        /**
         * Returns the parsed list for a top-100 style URL. It reads the cached row, refreshes it
         * first when forced or stale, and parses the stored HTML column. On request errors it
         * either shows an error or falls back to the stored copy.
         */
        Object getCursorTop100(Parser parser, String url) throws Exception {
            Object obj = null;
            try {
                Cursor curs = AppManager.getDatabase().getRankTable().getRankByUrl(url);
                curs.moveToFirst();
                // Example: with a 3600000 ms step, data stored at 10:00 and checked at 11:30 is
                // 5400000 ms old and gets refetched. If getDate fails it returns -1, which also
                // makes the data count as stale.
                if (needUpdate || new Date().getTime() - getDate(url) > stepUpdateTop100RankActivity) {
                    LogManager.LogVA(className, "update");
                    publishProgress(new TaskProgress(RatingActivity.this.getString(R.string.responce_from_official_site), 0));
                    // saveData writes the fetched page into the rank table, so the cursor is
                    // reopened to read the new row instead of the old one.
                    parser.saveData(url);
                    curs.close();
                    curs = AppManager.getDatabase().getRankTable().getRankByUrl(url);
                    curs.moveToFirst();
                }

                publishProgress(new TaskProgress(RatingActivity.this.getString(R.string.parsing_data), 50));
                // The -1 argument is passed through to the parser unchanged; the result is the
                // item list the caller casts for its adapter.
                obj = parser.parseXML(Jsoup.parse(curs.getString(curs.getColumnIndex(RankTable.FIELD_HTML.trim()))), -1);
                curs.close();
            } catch (ParserException e) {
                publishProgress(new TaskProgress(RatingActivity.this.getString(R.string.parsing_data), 50));
                // Invalid response or database state leaves the result null after a toast. Any
                // other request state rereads the stored page and tells the user the data was
                // restored.
                switch (e.getStateRequest()) {
                    case Parser.XML_INVALID:
                        showToast(getString(R.string.unknown_error), Toast.LENGTH_LONG);
                        break;
                    case Parser.DB_INVALID:
                        showToast(getString(R.string.unknown_error), Toast.LENGTH_LONG);
                        break;
                    default:
                        // fall back to the data stored from the last successful request
                        Cursor curs = AppManager.getDatabase().getRankTable().getRankByUrl(url);
                        curs.moveToFirst();
                        showToast(getString(R.string.restored_complete), Toast.LENGTH_LONG);
                        obj = parser.parseXML(Jsoup.parse(curs.getString(curs.getColumnIndex(RankTable.FIELD_HTML.trim()))), -1);
                        curs.close();
                        break;
                }
            }
            return obj;
        }

        /**
         * Builds the tracked-users list for one server. A refresh fetches each stored user id in
         * turn and collects the parsed items; otherwise the list comes straight from the database.
         */
        ArrayList<TopUsersItem> getCursorTopUsers(TopUsersParser parser, final int server) throws Exception {
            ArrayList<TopUsersItem> topUserList = null;
            try {
                topUserList = new ArrayList<>();
                // The age is taken from the table's minimum date for the server, so refreshes are
                // driven by the minimum stored date.
                if (needUpdate || new Date().getTime() - getDate(server) > stepUpdateTop100RankActivity) {
                    LogManager.LogVA(className, "update");
                    publishProgress(new TaskProgress(RatingActivity.this.getString(R.string.responce_from_official_site), 0));
                    Cursor curs = AppManager.getDatabase().getUserRankTable().getRankByServer(server);
                    while (curs.moveToNext()) {
                        int id = curs.getInt(curs.getColumnIndex(UserRankTable.FIELD_ID.trim()));
                        LogManager.LogVA(className, id, server, date, stepUpdateTop100RankActivity, needUpdate);
                        // One request per tracked user; getTopUsersItem returns the item parsed by
                        // the saveData call just before it.
                        parser.saveData(String.format("http://rating-backend.example/get.php?id=%s&server=%s", id, server));
                        topUserList.add(parser.getTopUsersItem());
                    }
                    curs.close();
                } else {
                    topUserList = AppManager.getDatabase().getUserRankTable().getTopUsersList(server);
                }
                publishProgress(new TaskProgress(RatingActivity.this.getString(R.string.parsing_data), 50));
            } catch (ParserException e) {
                publishProgress(new TaskProgress(RatingActivity.this.getString(R.string.parsing_data), 50));
                switch (e.getStateRequest()) {
                    case Parser.XML_INVALID:
                        topUserList = null;
                        showToast(getString(R.string.unknown_error), Toast.LENGTH_LONG);
                        break;
                    case Parser.DB_INVALID:
                        topUserList = null;
                        showToast(getString(R.string.unknown_error), Toast.LENGTH_LONG);
                        break;
                    default:
                        showToast(getString(R.string.restored_complete), Toast.LENGTH_LONG);
                        topUserList = AppManager.getDatabase().getUserRankTable().getTopUsersList(server);
                        break;
                }
            }
            return topUserList;
        }

        /**
         * Returns the stored timestamp for the current category. The parameter must be an int
         * server for tracked users and a URL string otherwise. Any failure, including a wrong
         * parameter type or an empty cursor, is logged and yields -1.
         */
        private long getDate(Object param) {
            long date = -1;
            try {
                switch (currentIndexCategory) {
                    case TOP_USERS:
                        date = AppManager.getDatabase().getUserRankTable().minDate((int) param);
                        break;
                    default:
                        Cursor curs = AppManager.getDatabase().getRankTable().getRankByUrl((String) param);
                        curs.moveToFirst();
                        date = curs.getLong(curs.getColumnIndex(RankTable.FIELD_PUBDATE.trim()));
                        curs.close();
                        break;
                }
            } catch (Exception e) {
                LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
            }
            return date;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Example: server 2, category 1, class 0 fill the three request parameters in that
                // order; the same string is the cache key in the rank table.
                final String url = String.format(domainLink, currentIndexServer, currentIndexCategory, currentIndexClass);
                LogManager.LogVA(className, url);
                ListAdapter adapter = null;
                Parser parser = null;
                LogManager.LogEA(className, currentIndexServer, currentIndexCategory);
                switch (currentIndexCategory) {
                    case TOP_100:
                        parser = new Top100Parser();
                        // The parser result is cast to the item list type of the chosen adapter;
                        // getCursorTop100 returns null when loading fails.
                        adapter = new Top100ModelAdapter(RatingActivity.this, android.R.layout.simple_list_item_1, (ArrayList<Top100Item>) getCursorTop100(parser, url));
                        date = getDate(url);
                        break;
                    case TOP_100_CLANS:
                        parser = new Top100ClansParser();
                        adapter = new Top100ClansModelAdapter(RatingActivity.this, android.R.layout.simple_list_item_1, (ArrayList<Top100ClansItem>) getCursorTop100(parser, url));
                        date = getDate(url);
                        break;
                    case TOP_USERS:
                        parser = new TopUsersParser();
                        adapter = new TopUsersModelAdapter(RatingActivity.this, android.R.layout.simple_list_item_1, getCursorTopUsers((TopUsersParser) parser, currentIndexServer));
                        // The date for tracked users is looked up by server index instead of by
                        // URL.
                        date = getDate(currentIndexServer);
                        break;
                }

                final ListAdapter adapter1 = adapter;
                // Views may only be touched on the UI thread. The date label is shown only when
                // the adapter has rows, and any failure here, such as a null adapter, is logged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogManager.LogEA(className, adapter1.getCount());
                            dateTextView.setVisibility(adapter1.getCount() > 0 ? View.VISIBLE : View.GONE);
                            dateTextView.setText(TimeDateUtils.getDateStringFromNormalTimestamp(date, "dd MMM yyyy HH:mm:ss", new Locale(AppManager.getLocaleManager().getCurrentUILangId())));
                            ratingListView.setAdapter(adapter1);
                        } catch (Exception e) {
                            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
                        }

                    }
                });

            } catch (Exception e) {
                // Any failure is reported through handleMessage and clears the adapter so the
                // empty view appears.
                LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
                String error = e.getMessage();
                handleMessage(error, "Request Top 100...");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ratingListView.setAdapter(null);
                    }
                });
                return CODE_ERROR;
            }
            return CODE_OK;
        }

        /**
         * After each load the share provider gets a new text intent and this activity as its
         * target listener, but only once the menu exists.
         */
        @Override
        protected void onPostExecute(Integer _result) {
            super.onPostExecute(_result);
            if (_menu != null) {
                MenuItem item = _menu.findItem(R.id.action_share);
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setOnShareTargetSelectedListener(RatingActivity.this);
                provider.setShareIntent(getDefaultShareIntent());
            }
        }

        /**
         * The initializer runs before the constructor body, so it does not override the value
         * passed to the constructor.
         */
        private boolean needUpdate = false;
    }

    /**
     * Saves the expanded state and the last known action bar height for onCreate to restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(LIST_EXPANDED_INTENT, listExpanded);
        outState.putInt(NewsActivity.KEY_HEIGHT_ACTION_BAR, heightActionBar);
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the share intent after a target is picked so the provider holds the current list
     * text; returning false leaves the provider to start the chosen target itself.
     */
    @Override
    public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {
        LogManager.LogEA(className, intent);
        shareActionProvider.setShareIntent(getDefaultShareIntent());
        return false;
    }
}
