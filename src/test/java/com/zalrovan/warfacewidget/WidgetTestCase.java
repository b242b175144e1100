package com.zalrovan.warfacewidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.stubs.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** The app in its host, with the site's stand-in serving a fresh folder for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestCase {
    protected Application app;
    protected AppWidgetManager widgetManager;
    protected File site;

    @Before
    public void startHost() throws IOException {
        // background work of the AsyncTasks runs where they are started, their results wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        widgetManager = AppWidgetManager.getInstance(app);
        // as a launcher does: each update is applied in an AppWidgetHostView, which binds the lists' services
        shadowOf(widgetManager).setAlwaysRecreateViewsDuringUpdate(true);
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
        page(url, content.getBytes("UTF-8"));
    }

    protected void page(String url, byte[] content) throws IOException {
        File file = new File(site, url);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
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

    protected View widgetView(int widgetId) {
        return shadowOf(widgetManager).getViewFor(widgetId);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list the launcher shows: the widget's RemoteViewsService and its factory behind the remote adapter. */
    protected Adapter list(int widgetId, int listId) {
        Adapter adapter = ReflectionHelpers.getField(widgetView(widgetId).findViewById(listId), "mRemoteAdapter");
        return adapter;
    }

    protected View item(Adapter list, int position) {
        return list.getView(position, null, new FrameLayout(app));
    }
}
