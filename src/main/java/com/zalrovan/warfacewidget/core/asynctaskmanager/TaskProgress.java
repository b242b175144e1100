package com.zalrovan.warfacewidget.core.asynctaskmanager;

/**
 * 
 * TaskProgress for Async tasks
 * 
 */
public class TaskProgress {
	String message;
	Integer progress;

	/**
	 * constructor
	 * 
	 * @param message
	 *            - tracker message
	 * @param progress
	 *            - progress
	 */
	public TaskProgress(String message, int progress) {
		this.message = message;
		this.progress = progress;
	}

	/**
	 * constructor
	 * 
	 * @param message
	 *            - tracker message
	 */
	public TaskProgress(String message) {
		this.message = message;
		this.progress = -1;
	}

	/**
	 * constructor
	 * 
	 * @param progress
	 *            - progress
	 */
	public TaskProgress(int progress) {
		this.message = "";
		this.progress = progress;
	}
}
