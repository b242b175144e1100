/*
 * Writes log lines to logcat, to a text file under WidgetProvider's root path, to both or to
 * neither, as the LOG_FLAG constant selects. LOG_FILTER first decides which class names may log at
 * all. LogV and LogE format the function name and parameters through getLogMessage. For file
 * output they add a timestamp and the class name before appendToFile writes the line. The A
 * variants and getExecuteMethodName fill in a method name from the current thread's stack trace.
 */
package com.zalrovan.warfacewidget.core;

import android.util.Log;

import com.zalrovan.warfacewidget.WidgetProvider;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogManager {

	public static final String className = LogManager.class.getCanonicalName();

	public static final String LOG_FILE = WidgetProvider.ROOT_PATH + "/log.txt";

	/** Log output: ALL, LOGCAT, LOGFILE or NONE */
	public static final String LOG_FLAG = "NONE";

	/** Classes to log, separated by ";", or ALL */
	public static final String LOG_FILTER = "NONE";

	public static void LogV(String className, String funcName, Object... params) {
		// Unless the filter is ALL, the class name must equal one of its semicolon-separated,
		// trimmed entries, or the call returns with no output.
		if (!LOG_FILTER.equals("ALL")) {
			boolean filtered = false;
			for (String item : LOG_FILTER.split(";")) {
				if (item.trim().compareTo(className) == 0) {
					filtered = true;
					break;
				}
			}
			if (!filtered) {
				return;
			}
		}

		if (LOG_FLAG.equals("ALL") || LOG_FLAG.equals("LOGCAT"))
			Log.v(className, getLogMessage(funcName, params));
		if (LOG_FLAG.equals("ALL") || LOG_FLAG.equals("LOGFILE")) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy",
					Locale.getDefault());
			String currentDateandTime = sdf.format(new Date());

			String str = String.format("%s -- %s -- %s", currentDateandTime,
					className, getLogMessage(funcName, params));
			appendToFile(str);
		}
	}

	public static void LogVA(String className, Object... params) {
		// Level 4 here reaches the same depth above LogVA's caller as the no-argument
		// getExecuteMethodName does above its own caller, since each path puts exactly one frame
		// between the caller and the lookup.
		LogV(className, getExecuteMethodName(4), params);
	}

	public static void LogEA(String className, Object... params) {
		LogE(className, getExecuteMethodName(4), params);
	}

	public static void LogE(String className, String funcName, Object... params) {
		if (!LOG_FILTER.equals("ALL")) {
			boolean filtered = false;
			for (String item : LOG_FILTER.split(";")) {
				if (item.trim().compareTo(className) == 0) {
					filtered = true;
					break;
				}
			}
			if (!filtered) {
				return;
			}
		}
		if (LOG_FLAG.equals("ALL") || LOG_FLAG.equals("LOGCAT"))
			Log.e(className, getLogMessage(funcName, params));
		if (LOG_FLAG.equals("ALL") || LOG_FLAG.equals("LOGFILE")) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy",
					Locale.getDefault());
			String currentDateandTime = sdf.format(new Date());
			String str = String.format("%s -- %s -- error: %s",
					currentDateandTime, className,
					getLogMessage(funcName, params));
			appendToFile(str);
		}
	}

	public static String getLogMessage(String funcName, Object... rest) {
		String message = String.format("%s - %s", funcName, getMessage(rest));
		return message;
	}

	private static String getMessage(Object... rest) {
		String message = "";
		for (Object string : rest) {
			// Each parameter becomes its string form plus " ; ", so ("start") yields "start ; "
			// and a full message such as "onCreate - start ; "; a null parameter prints as null.
			message += String.format("%s ; ", string);
		}
		return message;
	}

	public static void appendToFile(String str) {
		try {
			File file = new File(LOG_FILE);
			if (!file.exists()) {
				file = ViewUtils.createFile(LOG_FILE);
			}
			// The true flag opens the file in append mode, and the two newLine calls leave a blank
			// line between entries.
			BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
			buf.append(str);
			buf.newLine();
			buf.newLine();
			buf.close();

		} catch (IOException e) {
			// Reported through Log.e directly rather than LogE, so a failed write does not call
			// appendToFile again.
			Log.e(className,
					getLogMessage("appendToFile", new Object[] { e.getMessage() }));
		}
	}

	public static void removeFile() {
		File file = new File(LOG_FILE);
		file.delete();
	}

	public static String getExecuteMethodName() {
		return getExecuteMethodName(4);
	}

	public static String getExecuteMethodName(int stackTraceLevel) {
		// A level outside the current stack trace returns an empty name instead of throwing.
		if (stackTraceLevel < 0
				|| stackTraceLevel >= Thread.currentThread().getStackTrace().length)
			return "";
		return Thread.currentThread().getStackTrace()[stackTraceLevel]
				.getMethodName();
	}
}
