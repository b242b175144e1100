package com.zalrovan.warfacewidget;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.zalrovan.warfacewidget.core.NotificationService;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.stubs.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The app in its host, with the site's stand-in serving a fresh folder for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestCase {
    protected Application app;
    protected AppWidgetManager widgetManager;
    protected File site;

    @Before
    public void startHost() throws Exception {
        // background work of the AsyncTasks runs where they are started, their results wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // the settings are kept for the whole JVM: each test starts from this app's own files
        for (String field : new String[]{"msGeneralSettings", "msNewsSettings", "msTop100Settings"}) {
            // Nulling these makes Init read the settings again from this test's files.
            ReflectionHelpers.setStaticField(AppManager.class, field, null);
        }
        AppManager.Init(app);
        widgetManager = AppWidgetManager.getInstance(app);
        // as a launcher does: each update is applied in an AppWidgetHostView, which binds the lists' services
        shadowOf(widgetManager).setAlwaysRecreateViewsDuringUpdate(true);
        // Each test gets a fresh folder, removed in clearRoot together with the app's root folder.
        site = Files.createTempDirectory("site").toFile();
        SiteServer.serve(site);
    }

    @After
    public void clearRoot() {
        ViewUtils.deleteRecursive(new File(WidgetProvider.ROOT_PATH));
        ViewUtils.deleteRecursive(site);
    }

    /** Writes a page of the site's stand-in, url without "http://". */
    protected void page(String url, String content) throws IOException {
        // UTF-8 keeps Cyrillic page text byte for byte.
        page(url, content.getBytes("UTF-8"));
    }

    protected void page(String url, byte[] content) throws IOException {
        File file = new File(site, url);
        // A url becomes a file path, its query included: LADDER is stored under a file named
        // "index.php?do=...".
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** An RSS feed of the site: item i is news i + 1, published on the (9 - i)th of December 2026. */
    protected static String rss(String... titles) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Warface</title>");
        for (int i = 0; i < titles.length; i++) {
            // Item i links to news/(i + 1) and is dated the (9 - i)th. rss("First", "Second")
            // gives news/1 on 09 Dec and news/2 on 08 Dec. A tenth title would get the invalid day
            // "00", so at most nine titles are allowed.
            s.append(String.format("<item><title>%s</title><link>http://wf.mail.ru/news/%d</link><description>Text %d</description>"
                    + "<pubDate>Wed, 0%d Dec 2026 10:00:00 +0300</pubDate><category domain=\"http://wf.mail.ru/news/\">News</category></item>",
                    titles[i], i + 1, i + 1, 9 - i));
        }
        return s.append("</channel></rss>").toString();
    }

    protected static final String LADDER = "wf.mail.ru/dynamic/ajax/index.php?do=get_ladder_info&server=0&category=1&subcategory=0";

    /** A ladder page: each player as "position nickname progress class clan". */
    protected static String ladder(String... players) {
        StringBuilder s = new StringBuilder("<ul>");
        for (String player : players) {
            // Split on single spaces, so each player needs exactly five fields with no spaces
            // inside them.
            String[] p = player.split(" ");
            // "%s%%" writes the progress as a width, e.g. "width: 90%".
            s.append(String.format("<li><div class=\"position\">%s</div><div class=\"nickname\">%s</div><div class=\"progress\" style=\"width: %s%%\"></div>"
                    + "<div class=\"classtimepers class%s\"></div><div class=\"clanname\">%s</div></li>", p[0], p[1], p[2], p[3], p[4]));
        }
        return s.append("</ul>").toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher places the widget: its provider gets onUpdate. */
    protected int placeWidget() {
        int id = shadowOf(widgetManager).createWidget(WidgetProvider.class, R.layout.widget);
        idle();
        return id;
    }

    /** A click on a widget button: the provider's own broadcast. */
    protected void send(String action, int widgetId, String typeList) {
        Intent intent = new Intent(app, WidgetProvider.class).setAction(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        if (typeList != null) {
            intent.putExtra(WidgetProvider.TYPE_LIST, typeList);
        }
        app.sendBroadcast(intent);
        idle();
    }

    /** Runs the services that the app has started since, as the system would. */
    protected void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Every started service other than NotificationService is run as the app's
            // IntentService.
            Class<? extends Service> service = intent.getComponent().getClassName().equals(NotificationService.class.getName())
                    ? NotificationService.class : com.zalrovan.warfacewidget.core.IntentService.class;
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        idle();
    }

    /** Waits for work that other threads do, such as the auto-update timer's. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 polls of 50 ms, about ten seconds. It returns without failing, so callers
        // assert afterwards.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** A click on a button of the widget. */
    protected void clickWidget(int widgetId, int viewId) {
        widgetView(widgetId).findViewById(viewId).performClick();
        idle();
    }

    protected View widgetView(int widgetId) {
        return shadowOf(widgetManager).getViewFor(widgetId);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list the launcher shows: the widget's RemoteViewsService and its factory behind the remote adapter. */
    protected Adapter list(int widgetId, int listId) {
        // Reads the list's remote adapter through the framework's private field "mRemoteAdapter".
        Adapter adapter = ReflectionHelpers.getField(widgetView(widgetId).findViewById(listId), "mRemoteAdapter");
        return adapter;
    }

    /** A click on an item of a widget list: the launcher fills the list's template in with the item's fill-in. */
    protected void clickItem(int widgetId, int listId, int position) throws Exception {
        Adapter adapter = list(widgetId, listId);
        adapter.getCount();
        RemoteViewsService.RemoteViewsFactory factory = ReflectionHelpers.getField(
                ReflectionHelpers.getField(Shadow.extract(adapter), "adapter"), "val$remoteViewsFactory");
        for (Object action : (List<?>) ReflectionHelpers.getField(factory.getViewAt(position), "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                Intent fillIn = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
                ((PendingIntent) widgetView(widgetId).findViewById(listId).getTag()).send(app, 0, fillIn);
            }
        }
        idle();
    }

    /** The database cursors that the app has opened and not closed: each keeps its CloseGuard open. */
    protected static List<Throwable> openCursors() {
        List<Throwable> open = new ArrayList<>();
        for (Throwable guard : ShadowCloseGuard.getErrors()) {
            // Only guards whose message names a Cursor are counted. Other unclosed resources are
            // ignored.
            if (guard.getMessage().contains("Cursor")) {
                open.add(guard);
            }
        }
        return open;
    }

    protected View item(Adapter list, int position) {
        // A fresh parent and no recycled view, so each call builds the item anew.
        return list.getView(position, null, new FrameLayout(app));
    }
}
