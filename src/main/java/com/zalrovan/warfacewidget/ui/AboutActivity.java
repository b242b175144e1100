/*
 * Shows the about screen: writes the installed version name into the version text and adds a
 * donation view to its placeholder.
 */
package com.zalrovan.warfacewidget.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.monet.SimplePayPalView;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;

public class AboutActivity extends Activity {
    public static final String className = AboutActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_title_activity);
        setContentView(R.layout.activity_about);

        try {
            // getPackageInfo throws when the package name isn't found. The error is only logged,
            // the version text keeps its layout value, and the donate view is still added.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText(String.format(getString(R.string.about_version), version));
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }

        ((ViewGroup) findViewById(R.id.about_donate_place_holder)).addView(new SimplePayPalView(this));
    }
}
