package com.zalrovan.warfacewidget.core.utils;

/**
 * This interface used for working with images after, listen on load image is complete event
 */
public interface FileLoadingListener {
    void onLoadingComplete(String path);

    /**
     * error into loading image
     *
     * @param imageUri image link
     */
    void onLoadingFailed(String imageUri);

}
