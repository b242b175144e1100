/*
 * Checks the settings and about screens as reached from a placed widget. openSettings builds
 * ConfigurationActivity from the intent that the widget click started. The tests press its fields,
 * answer its dialogs and then read the stored settings back. Reading back works by clearing
 * AppManager's static settings fields by reflection before calling the getters. The last test
 * follows the about screen's donation button into PayPalActivity and checks that it finishes with
 * a cancelled result.
 */
package com.zalrovan.warfacewidget.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPalActivity;
import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.WidgetTestCase;
import com.zalrovan.warfacewidget.core.settings.NewsSettings;
import com.zalrovan.warfacewidget.ui.configuration.ConfigurationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsAndAboutTest extends WidgetTestCase {
    /**
     * Set by openSettings; view and click read it.
     */
    private ConfigurationActivity settings;

    /** The widget's settings button opens the settings. */
    private void openSettings() {
        int id = placeWidget();
        clickWidget(id, R.id.config_button);
        // The intent that the config click started on the application is replayed into a fully
        // set-up ConfigurationActivity.
        settings = Robolectric.buildActivity(ConfigurationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
    }

    private View view(int id) {
        return settings.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The news settings as the app reads them back from their file. */
    private static NewsSettings savedNewsSettings() {
        // The static field is cleared so the getter has to build the settings again instead of
        // returning the instance the screen edited.
        ReflectionHelpers.setStaticField(AppManager.class, "msNewsSettings", null);
        return AppManager.getNewsSettings();
    }

    @Test
    public void uiLanguageIsChosenSavedAndApplied() throws Exception {
        openSettings();
        ViewPager pager = (ViewPager) view(R.id.conf_activity_pager);
        // There are two pages, General and News, titled in Russian, which is the starting UI
        // language.
        assertEquals("Общие", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Новости", pager.getAdapter().getPageTitle(1).toString());
        assertTrue(view(R.id.conf_activity_pager_title_strip) instanceof PagerTitleStrip);
        assertEquals("Русский", text(settings.getWindow().getDecorView(), R.id.prefs_general_ui_language_textView));

        click(R.id.prefs_general_ui_language_field);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Українська", dialog.getListView().getAdapter().getItem(1).toString());
        // Picking item 1, Українська, switches the locale to uk, finishes this screen and starts a
        // new ConfigurationActivity.
        shadowOf(dialog).clickOnItem(1);
        idle();

        assertEquals("uk", app.getResources().getConfiguration().locale.getLanguage());
        assertTrue(settings.isFinishing());
        assertEquals(ConfigurationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The general settings field is cleared the same way as in savedNewsSettings, so getUILang
        // reports the stored value.
        ReflectionHelpers.setStaticField(AppManager.class, "msGeneralSettings", null);
        assertEquals("uk", AppManager.getGeneralSettings().getUILang());
    }

    @Test
    public void newsAutoUpdateSiteAndThumbnailsAreSwitchedAndSaved() {
        openSettings();
        // Auto-update starts switched on, with a one-hour period.
        assertTrue(((CheckBox) view(R.id.prefs_news_autoupate_rss_checkBox)).isChecked());
        assertEquals("1 час", text(settings.getWindow().getDecorView(), R.id.prefs_news_autoupate_period_textView));

        // Turning auto-update off hides the period field. The next two clicks switch the site-news
        // and thumbnail options off, and all three offs are found in the stored settings.
        click(R.id.prefs_news_autoupdate_rss_field);
        assertFalse(((CheckBox) view(R.id.prefs_news_autoupate_rss_checkBox)).isChecked());
        assertEquals(View.GONE, view(R.id.prefs_news_autoupate_period_field).getVisibility());
        click(R.id.prefs_news_display_news_from_site_field);
        click(R.id.prefs_news_display_rss_thumbnails_field);

        NewsSettings saved = savedNewsSettings();
        assertFalse(saved.isRSSAutoupdate());
        assertFalse(saved.isDisplayNewsFromSite());
        assertFalse(saved.isRSSThumbnails());

        // Turning auto-update back on shows the period field again and stores true.
        click(R.id.prefs_news_autoupdate_rss_field);
        assertEquals(View.VISIBLE, view(R.id.prefs_news_autoupate_period_field).getVisibility());
        assertTrue(savedNewsSettings().isRSSAutoupdate());
    }

    @Test
    public void updatePeriodIsChosenOnItsSeekBarOrLeftByCancel() {
        openSettings();
        click(R.id.prefs_news_autoupate_period_field);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.prefs_news_autoupate_period_dialog_seekbar);
        // The seekbar spans 0 to 23 and displays progress plus one as hours. Progress 10 reads 11
        // часов, and progress 2 later saves a period of 3.
        assertEquals(23, seekBar.getMax());
        seekBar.setProgress(10);
        assertEquals("11 часов", ((android.widget.TextView) dialog.findViewById(R.id.prefs_seekbar_current_value_textView)).getText().toString());
        // Cancel leaves the stored period at 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, savedNewsSettings().getRSSUpdatePeriod());

        click(R.id.prefs_news_autoupate_period_field);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.prefs_news_autoupate_period_dialog_seekbar)).setProgress(2);
        // OK stores the new period, and the field label changes to 3 часа.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, savedNewsSettings().getRSSUpdatePeriod());
        assertEquals("3 часа", text(settings.getWindow().getDecorView(), R.id.prefs_news_autoupate_period_textView));
    }

    @Test
    public void aboutShowsTheVersionAndADonationEndsCancelled() throws Exception {
        // The about screen is reached through the widget's info button.
        int id = placeWidget();
        clickWidget(id, R.id.info_button);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Версия 1.0", text(about.getWindow().getDecorView(), R.id.about_version));

        // The PayPal checkout button is added to the placeholder's first child later. The test
        // waits until it is that child's last child before clicking it.
        ViewGroup payPal = (ViewGroup) ((ViewGroup) about.findViewById(R.id.about_donate_place_holder)).getChildAt(0);
        waitFor(() -> payPal.getChildAt(payPal.getChildCount() - 1) instanceof CheckoutButton);
        payPal.getChildAt(payPal.getChildCount() - 1).performClick();
        Intent checkout = shadowOf(about).getNextStartedActivity();
        assertEquals(PayPalActivity.class.getName(), checkout.getComponent().getClassName());

        // Building PayPalActivity from the checkout intent ends with it finishing and a
        // cancelled-transaction alert as the latest dialog.
        PayPalActivity payment = Robolectric.buildActivity(PayPalActivity.class, checkout).setup().get();
        idle();
        assertTrue(payment.isFinishing());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CANCELED. The transaction has been cancelled.", shadowOf(result).getMessage().toString());
    }
}
