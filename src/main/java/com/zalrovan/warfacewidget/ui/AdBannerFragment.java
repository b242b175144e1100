/*
 * Fragment that holds the ad banner layout; setBanner attaches it to a container chosen by the
 * host activity.
 */
package com.zalrovan.warfacewidget.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrovan.warfacewidget.R;

/**
 * Place of the ad banner: no ad network is called, the layout stays blank
 */
public class AdBannerFragment extends Fragment {

    public static void setBanner(FragmentActivity activity, Bundle savedInstanceState, int containerId) {
        // Adds the fragment only on first creation. After a restore the fragment manager re-adds
        // the saved fragment itself, so adding again would stack a second banner.
        if (savedInstanceState == null) {
            activity.getSupportFragmentManager().beginTransaction().add(containerId, new AdBannerFragment()).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false because the fragment manager attaches the view to the container itself.
        return inflater.inflate(R.layout.adbanner_layout, container, false);
    }
}
