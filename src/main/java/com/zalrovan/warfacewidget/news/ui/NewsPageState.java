/*
 * Enumerates the three states a news page can be in.
 */
package com.zalrovan.warfacewidget.news.ui;

public enum NewsPageState {
    ENPS_NORMALL, ENPS_RSS, ENPS_LOADING
}
