/*
 * Every public method funnels into log, which writes to the system log at once and then appends a
 * line to a per-day file while holding a process-wide lock. The other names are plain forwards
 * that only fix the tag or toServer; saveLog swaps its arguments so the message becomes the tag.
 * File writing needs GlobalInfo's context, and until one exists only the system log gets the
 * entry. A failed write is reported to the system log and otherwise ignored, so no caller ever
 * receives an IOException from logging.
 */
package com.jalrolix.dmscore.util;

import android.content.Context;

import com.jalrolix.dmscore.global.GlobalInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own log: each entry goes to the system log (DebugLog) and is appended to the day's
 * file logs/app_yyyyMMdd.log in the app's files folder. level: 0 information, 1 request,
 * 2 warning, 3 error; toServer marks entries meant for the server's log.
 */
public class AppLogger2 {

	/**
	 * Serialises folder creation and appending across threads, so lines from concurrent callers do
	 * not interleave within one file.
	 */
	private static final Object LOCK = new Object();

	/** Writes one entry. */
	public static void log(String tag, String message, boolean toServer, int level) {
		// A null tag or message becomes empty; for example, log(null, "x", ...) writes ": x".
		String text = (tag == null ? "" : tag) + ": " + (message == null ? "" : message);
		// Warnings and errors (level 2 and up) go to the system error log, and everything else
		// goes to info.
		if (level >= 2) {
			DebugLog.error("AppLogger2", text);
		} else {
			DebugLog.info("AppLogger2", text);
		}
		Context c = GlobalInfo.getContext();
		if (c == null) {
			return;
		}
		// One Date serves for both the file name and the stamp, so an entry made around midnight
		// lands in the file of its own stamp's day.
		Date now = new Date();
		File dir = new File(c.getFilesDir(), "logs");
		synchronized (LOCK) {
			// When the folder cannot be created, the entry is dropped from the file only.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return;
			}
			File file = new File(dir, "app_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
			// Opened in append mode and closed after each entry, so nothing stays buffered between
			// calls.
			try (FileWriter w = new FileWriter(file, true)) {
				w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + " [" + level + "]"
						+ (toServer ? " [server]" : "") + " " + text + "\n");
			} catch (IOException e) {
				DebugLog.error("AppLogger2", "cannot write " + file + ": " + e.getMessage());
			}
		}
	}

	public static void log(String tag, String message, int level) {
		log(tag, message, false, level);
	}

	public static void logEvent(String tag, String message, boolean toServer, int level) {
		log(tag, message, toServer, level);
	}

	public static void logWithTag(String tag, String message, int level) {
		log(tag, message, false, level);
	}

	public static void logWarn(String tag, String message, int level) {
		log(tag, message, false, level);
	}

	public static void logInfo(String tag, String message, int level) {
		log(tag, message, false, level);
	}

	public static void info(String tag, String message, int level) {
		log(tag, message, false, level);
	}

	public static void logDebug(String tag, String message, int level) {
		log(tag, message, false, level);
	}

	public static void logError(String tag, String message, int level) {
		log(tag, message, false, level);
	}

	public static void logError(String tag, String message, boolean toServer, int level) {
		log(tag, message, toServer, level);
	}

	public static void logError(String message, int level) {
		log("", message, false, level);
	}

	public static void e(String message, int level) {
		log("", message, false, level);
	}

	public static void writeLog(String tag, String message, int level) {
		log(tag, message, false, level);
	}

	public static void writeLog(String message, int level) {
		log("", message, false, level);
	}

	public static void writeLog(String tag, String message, boolean toServer, int level) {
		log(tag, message, toServer, level);
	}

	public static void writeLogWithDetail(String tag, String detail, int level) {
		log(tag, detail, false, level);
	}

	public static void logWithFlag(String tag, String message, boolean toServer, int level) {
		log(tag, message, toServer, level);
	}

	public static void writeLogWithFlag(String tag, String message, boolean toServer, int level) {
		log(tag, message, toServer, level);
	}

	public static void logMessage(String tag, String message, boolean toServer, int level) {
		log(tag, message, toServer, level);
	}

	/** A request's content and the error it got. */
	public static void saveLog(String content, String message, boolean toServer, int level) {
		// The arguments swap here: message becomes the tag and content becomes the text.
		log(message, content, toServer, level);
	}

	/** An exception with its stack trace, under the action it happened in. */
	public static void write(Throwable error, String action, int level) {
		// A null error writes an entry with empty text under the action.
		StringWriter sw = new StringWriter();
		if (error != null) {
			error.printStackTrace(new PrintWriter(sw));
		}
		log(action, sw.toString(), false, level);
	}
}
