/*
 * Settings screen that shows two prefs pages in a ViewPager, plus an ad banner. Field clicks reach
 * onClick, which asks each attached PrefsFragment in turn whether the view is one of its fields.
 * The first fragment that claims it ends the search. The tap animation is loaded into a static
 * field in onCreate, so startTapFieldAnimation works only after this activity has been created.
 */
package com.zalrovan.warfacewidget.ui.configuration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.LogManager;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;
import com.zalrovan.warfacewidget.ui.AdBannerFragment;

public class ConfigurationActivity extends FragmentActivity {
    public static final String className = ConfigurationActivity.class.getCanonicalName();
    /**
     * Static and shared by all callers; it is replaced each time onCreate runs.
     */
    private static Animation tapFieldAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.prefs_activity_title);
        setContentView(R.layout.activity_configuration);

        tapFieldAnimation = AnimationUtils.loadAnimation(this, R.anim.tap_prefs_field);
        tapFieldAnimation.reset();

        ViewPager pager = (ViewPager) findViewById(R.id.conf_activity_pager);
        pager.setAdapter(new PrefsPagerAdapter(getSupportFragmentManager()));

        AdBannerFragment.setBanner(this, savedInstanceState, R.id.conf_activity_adbanner_layout);
    }

    // android:onClick of the prefs fields
    public void onClick(View v) {
        try {
            // The fragment list can also hold the banner fragment, so only PrefsFragment instances
            // are asked. An exception from checkFields is logged and ends the loop.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PrefsFragment && ((PrefsFragment) fragment).checkFields(v)) {
                    break;
                }
            }
        } catch (Exception e) {
            LogManager.LogEA(className, ViewUtils.getErrorMessage(e));
        }
    }

    public static void startTapFieldAnimation(View v) {
        // Clearing first restarts the animation even when it is still running on that view.
        v.clearAnimation();
        v.startAnimation(tapFieldAnimation);
    }

    private class PrefsPagerAdapter extends FragmentPagerAdapter {

        public PrefsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position equal to PrefsGeneralFragment.FRAGMENT_ID gives the general page and
            // every other position gives news; getPageTitle must apply the same rule so titles
            // match pages.
            return position == PrefsGeneralFragment.FRAGMENT_ID ? new PrefsGeneralFragment() : new PrefsNewsFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == PrefsGeneralFragment.FRAGMENT_ID ? R.string.prefs_title_general : R.string.prefs_title_news);
        }
    }
}
