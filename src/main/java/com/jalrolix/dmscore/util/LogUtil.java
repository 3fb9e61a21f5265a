/*
 * Forwards progress messages to AppLogger2 under the tag "LogUtil". log and writeLog do the same
 * thing.
 */
package com.jalrolix.dmscore.util;

/**
 * Short progress notes of long tasks (login, database download): into the app's log.
 */
public class LogUtil {

	public static void writeLog(String message) {
		AppLogger2.log("LogUtil", message, false, 0);
	}

	public static void log(String message) {
		writeLog(message);
	}
}
