/*
 * Base for background jobs that take string arguments, publish TaskProgress updates and end with
 * an integer code. Completion and cancellation are forwarded on the UI thread to an attachable
 * IProgressTracker, identified by the subclass's canonical name. The tracker is dropped after it
 * is notified. A tracker attached after completion through setProgressTracker is told at once from
 * the stored result, so a detached listener can reconnect.
 */
package com.zalrovan.warfacewidget.core.asynctaskmanager;

import android.os.AsyncTask;

/**
 * 
 * Task async calls
 * 
 */
public abstract class Task extends AsyncTask<String, TaskProgress, Integer> {

	public static final int CODE_ERROR = 0;
	public static final int CODE_OK = 1;
	public static final int CODE_CANCELED = 2;

	protected IProgressTracker progressTracker;
	private IHandleMessage handleMessage;
	private TaskProgress progressMessage;
	/**
	 * Set only in onPostExecute. A non-null value means the task has finished, which
	 * setProgressTracker uses to replay completion.
	 */
	protected Integer result;
	private boolean cancelableTask = true;

	public Task(TaskProgress message, IHandleMessage _handleError) {
		progressMessage = message;
		handleMessage = _handleError;
	}

	public Task(TaskProgress message, IHandleMessage _handleError,
			IProgressTracker _progressTracker) {
		progressMessage = message;
		handleMessage = _handleError;
		progressTracker = _progressTracker;
	}

	@Override
	protected void onPostExecute(Integer _result) {
		result = _result;
		if (progressTracker != null)
			progressTracker.onComplete(this.getClass().getCanonicalName(),
					getOnCompleteParams());
		// Dropped after notifying, so the finished task no longer holds the listener.
		progressTracker = null;
	}

	public void setProgressTracker(IProgressTracker _progressTracker) {
		progressTracker = _progressTracker;
		if (progressTracker != null && result != null)
			progressTracker.onComplete(this.getClass().getCanonicalName(),
					getOnCompleteParams());
	}

	@Override
	protected void onCancelled() {
		if (progressTracker != null)
			progressTracker.onCanceled(this.getClass().getCanonicalName(),
					getOnCanceledParams());
		progressTracker = null;
	}

	@Override
	protected void onProgressUpdate(TaskProgress... values) {
		// Keeps the latest progress so getProgressMessage can report it to a tracker that attaches
		// later.
		progressMessage = values[0];
		if (progressTracker != null)
			progressTracker.onProgress(progressMessage);
	}

	protected void handleMessage(String className, String message) {
		if (handleMessage != null)
			handleMessage.handleMessage(className, message);
	}

	protected void handleError(String className, String message) {
		if (handleMessage != null)
			handleMessage.handleError(className, message);
	}

	public boolean isCancelableTask() {
		return this.cancelableTask;
	}

	public void setCancelableTask(boolean cancelableTask) {
		this.cancelableTask = cancelableTask;
	}

	protected abstract Integer doInBackground(String... params);

	/**
	 * Subclasses override this to pass extra values to onComplete; the default passes null.
	 */
	public Object[] getOnCompleteParams() {
		return null;
	}

	public Object[] getOnCanceledParams() {
		return null;
	}

	public TaskProgress getProgressMessage() {
		return this.progressMessage;
	}

	@Override
	protected void onPreExecute() {
		if (progressMessage != null)
			progressTracker.onProgress(progressMessage);
	}
}
