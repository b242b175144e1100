/*
 * Listener for task progress updates, completion and cancellation, keyed by class name.
 */
package com.zalrovan.warfacewidget.core.asynctaskmanager;

public interface IProgressTracker {
    void onProgress(TaskProgress message);

    void onComplete(String className, Object... params);

    void onCanceled(String className, Object... params);
}
