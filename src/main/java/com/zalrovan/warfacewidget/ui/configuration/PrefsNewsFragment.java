/*
 * Builds the news preferences page, covering RSS auto-update, the update period and display
 * options, and reacts to taps on it. onCreateView inflates a shared template, appends the
 * auto-update and display sections, caches four widgets and fills them from NewsSettings.
 * checkFields either flips a boolean setting or opens a seekbar dialog for the update period.
 * After a handled tap, setValues redraws every widget, hides the period row while auto-update is
 * off, and saves NewsSettings. The period is a whole number kept between the settings' minimum and
 * maximum, and the seekbar works in offsets from that minimum.
 */
package com.zalrovan.warfacewidget.ui.configuration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.LocaleManager;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.settings.NewsSettings;
import com.zalrovan.warfacewidget.core.utils.TimeDateUtils;
import com.zalrovan.warfacewidget.news.ui.NewsActivity;

public class PrefsNewsFragment extends Fragment implements PrefsFragment {
    /**
     * Fixed page id 1; the general page uses 0.
     */
    public static final int FRAGMENT_ID = 1;
    public static final String className = NewsActivity.class.getCanonicalName();

    private NewsSettings newsSettings;
    private LocaleManager localeManager;

    private LinearLayout prefsContainer;
    private CheckBox autoupdateNews;
    private TextView updatePeriod;
    private CheckBox newsFromSite;
    private CheckBox rssThumbnails;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If a lookup throws, it is only logged and the field stays null, so the later
            // setValues call fails and is logged inside onCreateView's try block.
            this.localeManager = AppManager.getLocaleManager();
            this.newsSettings = AppManager.getNewsSettings();
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ScrollView mainView = (ScrollView) inflater.inflate(R.layout.prefs_template_layout, container, false);

        prefsContainer = (LinearLayout) mainView.findViewById(R.id.prefs_main_layout);

        // Passing prefsContainer as parent without attaching gives the sections layout params from
        // that LinearLayout. The add order sets the on-screen order.
        prefsContainer.addView(inflater.inflate(R.layout.prefs_news_autoupdate_layout, prefsContainer, false));
        prefsContainer.addView(inflater.inflate(R.layout.prefs_news_display_layout, prefsContainer, false));

        setViews();
        try {
            setValues();
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
            e.printStackTrace();
        }

        return mainView;
    }

    @Override
    public void setViews() {
        // Lookups go through prefsContainer, so both sections must already be added.
        autoupdateNews = (CheckBox)prefsContainer.findViewById(R.id.prefs_news_autoupate_rss_checkBox);
        updatePeriod = (TextView)prefsContainer.findViewById(R.id.prefs_news_autoupate_period_textView);
        newsFromSite = (CheckBox)prefsContainer.findViewById(R.id.prefs_news_display_news_from_site_checkBox);
        rssThumbnails = (CheckBox)prefsContainer.findViewById(R.id.prefs_news_display_rss_thumbnails_checkBox);
    }

    @Override
    public void setValues() throws Exception {
        autoupdateNews.setChecked(newsSettings.isRSSAutoupdate());
        // The label joins the number and a localized hours word chosen for that count. A period of
        // 3 gives "3" plus a space plus the word for 3.
        final String currentUpdatePeriod =
                String.format("%d", newsSettings.getRSSUpdatePeriod())
                +" "+localeManager.getLocalizedHours(newsSettings.getRSSUpdatePeriod());
        updatePeriod.setText(currentUpdatePeriod);
        newsFromSite.setChecked(newsSettings.isDisplayNewsFromSite());
        rssThumbnails.setChecked(newsSettings.isRSSThumbnails());

        // Runs on every refresh, so the period row follows the auto-update flag right after it is
        // toggled.
        blockDependedViews();

        // Saving here persists whatever the handlers changed, because every handled tap ends in
        // setValues.
        newsSettings.save();
    }

    private void blockDependedViews() {
        // The period row is enabled and shown only while auto-update is on. GONE removes it from
        // the layout, leaving no gap.
        View v = prefsContainer.findViewById(R.id.prefs_news_autoupate_period_field);
        v.setEnabled(newsSettings.isRSSAutoupdate());
        v.setVisibility(newsSettings.isRSSAutoupdate() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean checkFields(View v) throws Exception {
        ConfigurationActivity.startTapFieldAnimation(v);

        switch (v.getId())
        {
            // Each case only changes settings or opens a dialog; redrawing and saving happen once,
            // after the switch.
            case R.id.prefs_news_autoupdate_rss_field:                          setRSSAutoupdate();                 break;
            // This only opens the dialog. The refresh below saves unchanged settings, and the
            // chosen period is applied later by the dialog's OK button.
            case R.id.prefs_news_autoupate_period_field:                        showSelectUpdatePeriodDialog();     break;
            case R.id.prefs_news_display_news_from_site_field:                  setDisplayNewsFromSite();           break;
            case R.id.prefs_news_display_rss_thumbnails_field:                  setRSSThumbnails();                 break;
            // Unknown ids return false without redrawing or saving.
            default:                                        return false;
        }

        setValues();
        return true;
    }

    private void setRSSAutoupdate() {
        // Toggles the flag, and on both enabling and disabling records the current time as the
        // last RSS update.
        newsSettings.setRSSAutoupdate(!newsSettings.isRSSAutoupdate());
        LogManager.LogV(className, LogManager.getExecuteMethodName(), newsSettings.isRSSAutoupdate());

        newsSettings.setRSSLastUpdateTimestamp(TimeDateUtils.getCurrentTimestamp());
    }

    private void setDisplayNewsFromSite() {
        newsSettings.setDisplayNewsFromSite(!newsSettings.isDisplayNewsFromSite());
    }

    private void setRSSThumbnails() {
        newsSettings.setRSSThumbnails(!newsSettings.isRSSThumbnails());
    }


    private View getUpdadtePeriodLayout() throws Exception {
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.prefs_seekbar_dialog_layout, null);

        SeekBar updatePeriodSeekBar = (SeekBar)v.findViewById(R.id.prefs_news_autoupate_period_dialog_seekbar);
        // The seekbar runs from 0 to max minus min, and progress is the period minus min. With min
        // 1, max 24 and period 6, the bar spans 0 to 23 at position 5.
        updatePeriodSeekBar.setMax(newsSettings.getMaxUpdatePeriod()-newsSettings.getMinUpdatePeriod());
        updatePeriodSeekBar.setProgress(newsSettings.getRSSUpdatePeriod() - newsSettings.getMinUpdatePeriod());

        TextView currentValue = (TextView)v.findViewById(R.id.prefs_seekbar_current_value_textView);
        String updatePeriod = String.format("%d", newsSettings.getRSSUpdatePeriod())+" "+localeManager.getLocalizedHours(newsSettings.getRSSUpdatePeriod());
        currentValue.setText(updatePeriod);

        TextView minValue = (TextView)v.findViewById(R.id.prefs_seekbar_min_value_textView);
        // The end labels show bare numbers without the hours word.
        minValue.setText(String.format("%d", newsSettings.getMinUpdatePeriod()));

        TextView maxValue = (TextView)v.findViewById(R.id.prefs_seekbar_max_value_textView);
        maxValue.setText(String.format("%d", newsSettings.getMaxUpdatePeriod()));

        updatePeriodSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Finds the label through the seekbar's parent, so the label and seekbar must
                // share the same parent layout.
                View currentLayout = (View)seekBar.getParent();
                TextView currentValue = (TextView)currentLayout.findViewById(R.id.prefs_seekbar_current_value_textView);

                try {
                    // Converts the offset back to a period. Progress 5 with min 1 shows "6" plus
                    // the localized hours word.
                    String updatePeriod = String.format("%d", newsSettings.getMinUpdatePeriod() + progress)
                            + " " + localeManager.getLocalizedHours(newsSettings.getMinUpdatePeriod() + progress);
                    currentValue.setText(updatePeriod);
                } catch (Exception e) {
                    LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return v;
    }

    private void showSelectUpdatePeriodDialog() throws Exception {
        final View updatePeriodLayout = getUpdadtePeriodLayout();

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.prefs_news_group_autoupdate_period_desc)
                .setCancelable(true)
                .setView(updatePeriodLayout)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    // Cancel leaves the period untouched. setValues still redraws the page and
                    // saves the current settings.
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            setValues();

                            dialog.cancel();
                        } catch (Exception e) {
                            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
                            e.printStackTrace();
                        }
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The seekbar is looked up inside the shown dialog to read the
                            // position the user left it at.
                            SeekBar updatePeriodSeekBar = (SeekBar)((AlertDialog)dialog).findViewById(R.id.prefs_news_autoupate_period_dialog_seekbar);

                            // Adds the minimum back to the offset, so position 5 with min 1 stores
                            // 6.
                            newsSettings.setRSSUpdatePeriod(updatePeriodSeekBar.getProgress()+newsSettings.getMinUpdatePeriod());

                            // Redraws the page label with the new period and saves it before
                            // closing the dialog.
                            setValues();
                            dialog.cancel();
                        } catch (Exception e) {
                            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });

        ad.show();
    }
}
