/*
 * Wraps Android's `Log` calls and a shared `LOGGER` sink so that nothing is logged unless the
 * global profile's debug mode is on. Each method reads
 * `GlobalInfo.getInstance().getProfile().isDebugMode()` on every call, so switching the flag at
 * runtime takes effect on the next log call. `writeLog` is the only method that writes through
 * `LOGGER` instead of `Log`.
 */
package com.jalrolix.dmscore.util;

import android.util.Log;

import com.jalrolix.dmscore.global.GlobalInfo;

public class AppLogger {

    /**
     * Shared sink that only `writeLog` uses in this class; it is created once, when the class
     * loads.
     */
    public static final c.d.b.a.b_2 LOGGER = c.d.b.a.c_2.a();

    /**
     * The debug-mode check comes first in every method, so in release profiles the message is
     * never passed on, though callers still pay to build the message string.
     */
    public static void debug(String tag, String msg) {
        if (GlobalInfo.getInstance().getProfile().isDebugMode()) {
            Log.d(tag, msg);
        }
    }

    public static void debugWithThrowable(String tag, String msg,
                                          Throwable tr) {
        if (GlobalInfo.getInstance().getProfile().isDebugMode()) {
            Log.d(tag, msg, tr);
        }
    }

    public static void error(String tag, String msg) {
        if (GlobalInfo.getInstance().getProfile().isDebugMode()) {
            Log.e(tag, msg);
        }
    }

    public static void errorWithThrowable(String tag, String msg,
                                          Throwable tr) {
        if (GlobalInfo.getInstance().getProfile().isDebugMode()) {
            Log.e(tag, msg, tr);
        }
    }

    public static void info(String tag, String msg) {
        if (GlobalInfo.getInstance().getProfile().isDebugMode()) {
            Log.i(tag, msg);
        }
    }

    public static void infoWithThrowable(String tag, String msg,
                                         Throwable tr) {
        if (GlobalInfo.getInstance().getProfile().isDebugMode()) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * Synchronized on the class so that the content line and its separator from one caller stay
     * together when several threads call this at once. For example, "Sync : done" is always
     * followed directly by its dashed line.
     */
    public synchronized static void writeLog(String tag, String content) {
        if (GlobalInfo.getInstance().getProfile().isDebugMode()) {
            LOGGER.d(tag + " : " + content);
            LOGGER.d("-------------------------------------");
        }
    }

    public static void verbose(String tag, String msg) {
        if (GlobalInfo.getInstance().getProfile().isDebugMode()) {
            Log.v(tag, msg);
        }
    }

    public static void verboseWithThrowable(String tag, String msg,
                                            Throwable tr) {
        if (GlobalInfo.getInstance().getProfile().isDebugMode()) {
            Log.v(tag, msg, tr);
        }
    }

    public static void warn(String tag, String msg) {
        if (GlobalInfo.getInstance().getProfile().isDebugMode()) {
            Log.w(tag, msg);
        }
    }

    public static void warnWithThrowable(String tag, String msg,
                                         Throwable tr) {
        if (GlobalInfo.getInstance().getProfile().isDebugMode()) {
            Log.w(tag, msg, tr);
        }
    }
}
