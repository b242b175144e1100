package com.zalrovan.warfacewidget.ui.configuration;

import android.view.View;

public interface PrefsFragment {
    void setViews();

    void setValues() throws Exception;

    /**
     * @param v - clicked field
     * @return true when the field belongs to this fragment
     */
    boolean checkFields(View v) throws Exception;
}
