/*
 * Drives the rating screen end to end under Robolectric. Each test serves canned ladder, clan or
 * user pages, then opens the screen the way a user would, from a placed widget. It presses the
 * category, class and server buttons and checks the list adapter, labels and view visibilities
 * that result. openRating must run first in every test, because it sets the activity field that
 * the list, button and click helpers read. Each click and dialog confirmation is followed by idle,
 * so queued work settles before the assertions run.
 */
package com.zalrovan.warfacewidget.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.ShadowPackageMonitor;
import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.WidgetTestCase;
import com.zalrovan.warfacewidget.rank.ui.Top100ClansModelAdapter;
import com.zalrovan.warfacewidget.rank.ui.Top100ModelAdapter;
import com.zalrovan.warfacewidget.rank.ui.TopUsersModelAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test in the class runs with ShadowPackageMonitor installed.
 */
@Config(shadows = ShadowPackageMonitor.class)
public class RatingActivityTest extends WidgetTestCase {
    /**
     * Set by openRating. Any helper below that is called before openRating dereferences null and
     * throws a NullPointerException.
     */
    private RatingActivity activity;

    /** The widget's "more info" opens the rating. */
    private RatingActivity openRating() throws Exception {
        int id = placeWidget();
        // The widget clicks go to the id that placeWidget returned. The intent the app then
        // started is taken from the application shadow and fed into a newly built RatingActivity.
        clickWidget(id, R.id.widget_top100_button);
        clickWidget(id, R.id.more_ratings);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup takes the activity through create, start and resume. idle follows so that work
        // posted during startup settles before tests read the list.
        activity = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.rating_activity_listview);
    }

    /**
     * Returns the button's current label as a String, for comparison with the Russian captions.
     */
    private String button(int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    /**
     * idle runs after the click so the list and labels show the new selection before anything is
     * asserted.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Always confirms the most recently shown alert dialog, so it must be called right after
     * opening the dialog it is meant for.
     */
    private void clickDialogOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Opens the add-user dialog and types the id into its field, which is found by the bare view
     * id 1000. It then confirms the dialog.
     */
    private void addUser(String id) {
        click(R.id.rating_activity_add_user);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(1000)).setText(id);
        clickDialogOk();
    }

    @Test
    public void top100PlayersByServerAndClassWithTheirDate() throws Exception {
        // The default ladder has two rows. A second, one-row page is served only for the query
        // with server=0, category=1 and subcategory=3.
        page(LADDER, ladder("1 Alpha 90 1 Wolves", "2 Bravo 80 2 Bears"));
        page("wf.mail.ru/dynamic/ajax/index.php?do=get_ladder_info&server=0&category=1&subcategory=3", ladder("1 Engineer 70 3 Foxes"));
        openRating();

        assertTrue(list().getAdapter() instanceof Top100ModelAdapter);
        assertEquals(2, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rating_activity_date_textview).getVisibility());
        assertEquals("Рейтинг: Топ 100", button(R.id.rating_activity_category_button));

        // Three presses move the class selection to index 3, labelled Инженер, whose page holds
        // one row. getCurrentIndexClass shows the choice is also stored in the app settings.
        for (int i = 0; i < 3; i++) {
            click(R.id.rating_activity_class_button);
        }
        assertEquals("Класс: Инженер", button(R.id.rating_activity_class_button));
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(3, AppManager.getTop100Settings().getCurrentIndexClass());

        // a server that the site doesn't serve leaves the list empty
        click(R.id.rating_activity_server_button);
        assertEquals("Сервер: Альфа", button(R.id.rating_activity_server_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rating_activity_empty_list_view).getVisibility());
    }

    @Test
    public void top100ClansOfAServer() throws Exception {
        // Clan rows come from list items whose divs carry position2, clanname twice (clan first,
        // then owner), position3 and position4. Only server=1, category=3 is served.
        page("wf.mail.ru/dynamic/ajax/index.php?do=get_ladder_info&server=1&category=3&subcategory=1",
                "<ul><li><div class=\"position2\">1</div><div class=\"clanname\">Wolves</div><div class=\"clanname\">Alpha</div>"
                        + "<div class=\"position3\">12</div><div class=\"position4\">30</div></li></ul>");
        openRating();
        // Two category presses reach the clans rating. The class button is hidden for it.
        click(R.id.rating_activity_category_button);
        click(R.id.rating_activity_category_button);

        assertEquals("Рейтинг: Топ 100 кланов", button(R.id.rating_activity_category_button));
        assertEquals(View.GONE, activity.findViewById(R.id.rating_activity_class_button).getVisibility());
        assertTrue(list().getAdapter() instanceof Top100ClansModelAdapter);
        View clan = list().getAdapter().getView(0, null, list());
        assertEquals("Wolves", text(clan, R.id.widget_rank_top100clans_list_item_clanname));
        assertEquals("Alpha", text(clan, R.id.widget_rank_top100clans_list_item_ownernickname));
    }

    @Test
    public void followedUsersAreAddedByIdAndRemovedByALongClick() throws Exception {
        // Only user id 42 on server 1 gets an answer. The JSON's user value, 1234, is what the
        // item shows as its rating.
        page("rating-backend.example/get.php?id=42&server=1", "{\"name\":\"Sniper42\",\"top\":7,\"rank\":5,\"user\":1234,\"month\":56}");
        openRating();
        // The add button stays hidden after the category press and appears once the server is also
        // changed, so both presses come before addUser.
        click(R.id.rating_activity_category_button);
        assertEquals(View.GONE, activity.findViewById(R.id.rating_activity_add_user).getVisibility());
        click(R.id.rating_activity_server_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rating_activity_add_user).getVisibility());

        addUser("42");
        assertTrue(list().getAdapter() instanceof TopUsersModelAdapter);
        View user = list().getAdapter().getView(0, null, list());
        assertEquals("Sniper42", text(user, R.id.rank_user_name));
        assertEquals("1234", text(user, R.id.rank_user_rating));
        assertNotNull(((ImageView) user.findViewById(R.id.rank_user_rank_image)).getDrawable());

        // Adding 42 again is refused with a toast. Id 7 has no served page, so it gets a
        // request-failure toast. Neither attempt changes the single item.
        addUser("42");
        assertEquals(app.getString(R.string.rating_activity_user_exists), ShadowToast.getTextOfLatestToast());
        addUser("7");
        assertEquals(app.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getAdapter().getCount());

        // The long-click listener is invoked directly, and accepting its confirmation dialog
        // empties the list.
        list().getOnItemLongClickListener().onItemLongClick(list(), user, 0, 0);
        clickDialogOk();
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void anItemIsSharedAsAPicture() throws Exception {
        page(LADDER, ladder("1 Alpha 90 1 Wolves"));
        openRating();
        View item = list().getAdapter().getView(0, null, list());
        // Clicking an item opens a preview dialog. Confirming it writes a PNG and starts a chooser
        // that wraps an image/png share intent.
        list().performItemClick(item, 0, 0);
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(preview.findViewById(R.id.sharing_layout_preview_sharing_content));
        clickDialogOk();

        // The file name is built from the row's name, Alpha. A non-zero length shows the picture
        // was written.
        assertTrue(new File(WidgetProvider.IMG_PATH, ".Top100Item_Alpha.png").length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
    }

    @Test
    public void updateFetchesAnewAndTheListIsSharedAsText() throws Exception {
        page(LADDER, ladder("1 Alpha 90 1 Wolves"));
        openRating();
        // onCreateOptionsMenu fills a RoboMenu so that the real update item can be found and
        // selected.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Six rows are served before the update, so a count of 6 proves that a new fetch happened.
        page(LADDER, ladder("1 Alpha 90 1 Wolves", "2 Bravo 80 2 Bears", "3 Charlie 70 3 Foxes", "4 Delta 60 4 Owls", "5 Echo 50 1 Cats", "6 Fox 40 2 Dogs"));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_update));
        idle();

        assertEquals(6, list().getAdapter().getCount());
        // The share intent is read from the platform's ActivityChooserModel for the history file
        // ratingactivity_share.xml, reached by reflection because that class is not public API.
        Object shareModel = ReflectionHelpers.callStaticMethod(Class.forName("android.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, activity), ClassParameter.from(String.class, "ratingactivity_share.xml"));
        String shared = ((Intent) ReflectionHelpers.callInstanceMethod(shareModel, "getIntent")).getStringExtra(Intent.EXTRA_TEXT);
        // Rows are rendered as "1. Alpha 90% штурмовик;". The text ends with the fifth row, Echo,
        // so the sixth row, Fox, is left out.
        assertTrue(shared, shared.contains("1. Alpha 90% штурмовик;\n") && shared.endsWith("5. Echo 50% штурмовик;\n"));
    }

    @Test
    public void aFailedFetchShowsTheStoredListAndTheExpandBarHidesTheButtons() throws Exception {
        page(LADDER, ladder("1 Alpha 90 1 Wolves"));
        openRating();
        // Deleting the served page file makes the next update fail. The stored one-row list is
        // restored instead, with a toast.
        new File(site, LADDER).delete();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_update));
        idle();

        assertEquals(app.getString(R.string.restored_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getAdapter().getCount());

        // The expand bar toggles the button row: the first press hides it and the second shows it
        // again.
        click(R.id.rating_activity_expand_list);
        assertEquals(View.GONE, activity.findViewById(R.id.rating_activity_buttons_linear_layout).getVisibility());
        click(R.id.rating_activity_expand_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rating_activity_buttons_linear_layout).getVisibility());
    }
}
