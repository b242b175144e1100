/*
 * Builds the general preferences page and reacts to taps on it. onCreateView inflates a shared
 * scrolling template, appends the UI-language section, caches its text view with setViews and
 * fills it with setValues. Each refresh also saves the general settings. checkFields plays a tap
 * animation, dispatches by view id and refreshes after any handled tap. Picking a different
 * language in the single-choice dialog stores it, updates the locale and restarts the hosting
 * activity so the new language takes effect.
 */
package com.zalrovan.warfacewidget.ui.configuration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.settings.GeneralSettings;
import com.zalrovan.warfacewidget.news.ui.NewsActivity;

public class PrefsGeneralFragment extends Fragment implements PrefsFragment {
    /**
     * Fixed page id 0; the news preferences page uses 1.
     */
    public static final int FRAGMENT_ID = 0;
    /**
     * Tag passed to LogManager with every error logged here.
     */
    public static final String className = NewsActivity.class.getCanonicalName();

    GeneralSettings generalSettings;

    Intent intent;

    LinearLayout prefsContainer;

    TextView uiLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If either lookup throws, the error is only logged and the field stays null.
            this.generalSettings = AppManager.getGeneralSettings();
            this.intent = getActivity().getIntent();
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view and the framework
        // attaches it.
        ScrollView mainView = (ScrollView) inflater.inflate(R.layout.prefs_template_layout, container, false);

        prefsContainer = (LinearLayout) mainView.findViewById(R.id.prefs_main_layout);

        // The section must be added before setViews runs, because setViews searches prefsContainer
        // for its widgets.
        prefsContainer.addView(inflater.inflate(R.layout.prefs_general_ui_layout, container, false));

        setViews();
        try {
            // A failure while filling values is logged, and the view is still returned so the page
            // can display.
            setValues();
        } catch (Exception e) {
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
        }

        return mainView;
    }

    @Override
    public void setViews() {
        //ui
        uiLanguage = (TextView)prefsContainer.findViewById(R.id.prefs_general_ui_language_textView);
     }

    /**
     * Shows the current UI language, then saves the general settings, so every handled tap also
     * persists them.
     */
    @Override
    public void setValues() throws Exception {
        //ui
        uiLanguage.setText(AppManager.getLocaleManager().getCurrentUILang());

        blockDependedViews();

        AppManager.getGeneralSettings().save();
    }

    @Override
    public boolean checkFields(View v) throws Exception {
        // The animation runs for any tapped view, including ids that end up unhandled.
        ConfigurationActivity.startTapFieldAnimation(v);

        switch (v.getId())
        {
            case R.id.prefs_general_server_autodetect_field:         setServerAutodetection();           break;
            case R.id.prefs_general_server_region_field:             showSelectServerRegionDialog();     break;
            case R.id.prefs_general_server_language_field:           showSelectServerLanguageDialog();   break;
            case R.id.prefs_general_ui_language_field:               showSelectUILanguageDialog();       break;
            // Unknown ids return false without refreshing or saving, letting the caller try
            // another handler.
            default:                                        return false;
        }

        setValues();
        return true;
    }

    private void blockDependedViews() {
    }

    private void setServerAutodetection() throws Exception {
    }

    private void showSelectServerRegionDialog() throws Exception {
    }

    private void showSelectServerLanguageDialog() throws Exception {
    }

    private void showSelectUILanguageDialog() throws Exception {
        // The dialog lists the supported language names with the current one preselected, and the
        // click position indexes the parallel array of language ids.
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.prefs_general_group_server_language_desc)
                .setCancelable(true)
                .setSingleChoiceItems(AppManager.getLocaleManager().getSupportedUILangs(),
                        AppManager.getLocaleManager().getCurrentUILangIndex(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // The position maps into the id array, so the names and ids arrays
                            // must share the same order and length.
                            String newLang = AppManager.getLocaleManager().getSupportedUILangsIds()[which];
                            // Choosing the already active language skips all the work and only
                            // closes the dialog.
                            if (!TextUtils.equals(newLang, generalSettings.getUILang())) {
                                generalSettings.setUILang(newLang);
                                // Calling setValues here saves the new language before the locale
                                // is updated and the activity restarts.
                                setValues();

                                AppManager.getLocaleManager().updateLocale();

                                // restart the activity so the new UI language is applied
                                getActivity().finish();
                                // Relaunches the activity with its own intent, so it returns with
                                // the same extras under the new locale.
                                startActivity(getActivity().getIntent());
                            }
                        } catch (Exception e) {
                            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getMessage());
                            e.printStackTrace();
                        }

                        // The dialog is closed on every path, including after a logged failure.
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    // Cancel closes the list and changes nothing.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        ad.show();
    }
}
