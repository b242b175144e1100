/*
 * Wraps a progress layout that is inflated and added on top of a given frame. show, hide and
 * setProgress control it afterwards.
 */
package com.zalrovan.warfacewidget.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalrovan.warfacewidget.R;

/**
 * Progress indicator shown over the frame of a page while it loads
 */
public class ProgressDialogView {
    private View progressLayout;
    private ProgressBar progressBar;

    public ProgressDialogView(FrameLayout mainView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with mainView as parent for its layout params but not attached, then added in
        // the next steps.
        progressLayout = inflater.inflate(R.layout.progress_dialog_layout, mainView, false);
        progressBar = (ProgressBar) progressLayout.findViewById(R.id.progress_indicator);
        mainView.addView(progressLayout);
    }

    public void show() {
        // bringToFront keeps the overlay above children added to the frame after construction.
        progressLayout.bringToFront();
        progressLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * @param progress - percent of loading, -1 when it is unknown
     */
    public void setProgress(int progress) {
        // -1 switches to indeterminate mode and leaves the stored value alone; for example, 40
        // sets determinate mode with the bar at 40.
        progressBar.setIndeterminate(progress == -1);
        if (progress != -1) {
            progressBar.setProgress(progress);
        }
    }
}
