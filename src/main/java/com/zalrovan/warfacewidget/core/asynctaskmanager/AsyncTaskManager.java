package com.zalrovan.warfacewidget.core.asynctaskmanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class AsyncTaskManager implements IProgressTracker, DialogInterface.OnCancelListener {
    private final ProgressDialog progressDialog;
    private final IProgressTracker progressTracker;
    private Task asyncTask;

    /**
     * constructor
     * @param context - context
     * @param _progressTracker - progress tracker
     */
    public AsyncTaskManager(Context context, IProgressTracker _progressTracker) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressTracker = _progressTracker;
    }

    /**
     * handle async task
     * @param _asyncTask - async task
     */
    public void setupTask(Task _asyncTask) {
        asyncTask = _asyncTask;

        progressDialog.setCancelable(asyncTask.isCancelableTask());

        TaskProgress message = asyncTask.getProgressMessage();
        if (message != null)
            this.onProgress(message);

        asyncTask.setProgressTracker(this);
    }

    /**
     * get progress dialog
     * @return - progress dialog
     */
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * do on progress display
     * @param taskMessage - messae to display
     */
    @Override
    public void onProgress(TaskProgress taskMessage) {
        if (!progressDialog.isShowing())
            progressDialog.show();

        progressDialog.setProgress(taskMessage.progress);
        progressDialog.setMessage(taskMessage.message);
    }

    /**
     * do on cancel action by cancel dialog button
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        asyncTask.cancel(true);
        asyncTask = null;
    }

    /**
     * handle on retain case
     * @return - current task
     */
    public Object retainTask() {
        if (asyncTask != null) {
            asyncTask.setProgressTracker(null);
        }
        return asyncTask;
    }

    /**
     * handle retained task
     * @param instance - origin task
     */
    public void handleRetainedTask(Object instance) {
        if (instance instanceof Task)
            setupTask((Task) instance);
    }

    /**
     * check whether task is worked
     * @return - true if task running. false otherwise
     */
    public boolean isWorking() {
        return asyncTask != null;
    }

    /**
     * dismiss progrees dialog
     */
    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * dismiss progress dialog and release async task
     * @param className - execute class name
     * @param params - execute method parameters
     */
    @Override
    public void onComplete(String className, Object... params) {
        dismissDialog();
        asyncTask = null;
        progressTracker.onComplete(className, params);
    }

    /**
     * notify about task cancel
     * @param className - execute class name
     * @param params - execute method parameters
     */
    @Override
    public void onCanceled(String className, Object... params) {
        progressTracker.onCanceled(className, params);
    }
}
