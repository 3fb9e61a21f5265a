/*
 * Sends log output to Android's Log at each level, with or without a throwable, but only while the
 * isNetworkEnabled flag on the GlobalInfo singleton is set. A second path passes a tag-and-message
 * line and then a dashed separator to the shared logger. debugFile checks the flag and writeFile
 * does not. Both are synchronized on the class, so another call to either method cannot split a
 * message from its separator. describeThrowable builds a text report and returns it without
 * logging it.
 */
package com.jalrolix.dmscore.util;

import android.util.Log;

import com.jalrolix.dmscore.global.GlobalInfo;

import c.d.b.a.b_2;
import c.d.b.a.c_2;

/**
 * Lop debug log
 */
public class DebugLog {

    /**
     * Created once when the class loads, by c_2.a(), and shared by debugFile and writeFile.
     */
    public static final b_2 logger = c_2.a();

    public static void debug(String tag, String message){
        // The flag is read from GlobalInfo on every call, so changing it takes effect on the next
        // message. While it is false the message is dropped.
        if (GlobalInfo.getInstance().isNetworkEnabled)
            Log.d(tag, message);
    }

    public static void debugWithThrowable(String tag, String message, Throwable tr){
        if (GlobalInfo.getInstance().isNetworkEnabled)
            Log.d(tag, message, tr);
    }

    public static void error(String tag, String message){
        if (GlobalInfo.getInstance().isNetworkEnabled)
            Log.e(tag, message);
    }

    public static void errorWithThrowable(String tag, String message, Throwable tr){
        if (GlobalInfo.getInstance().isNetworkEnabled)
            Log.e(tag, message, tr);
    }

    public static void errorStackTrace(String tag, Throwable tr){
        // Log.getStackTraceString turns the whole throwable into one string, which is logged as a
        // single error entry.
        if (GlobalInfo.getInstance().isNetworkEnabled)
            Log.e(tag, Log.getStackTraceString(tr));
    }

    public static void info(String tag, String message){
        if (GlobalInfo.getInstance().isNetworkEnabled)
            Log.i(tag, message);
    }

    public static void infoWithThrowable(String tag, String message, Throwable tr){
        if (GlobalInfo.getInstance().isNetworkEnabled)
            Log.i(tag, message, tr);
    }

    public static synchronized void debugFile(String tag, String message) {
        if (GlobalInfo.getInstance().isNetworkEnabled) {
            // The message ends with CRLF, and the separator goes to the logger as a separate
            // entry.
            logger.d(tag + " : " + message + "\r\n");
            logger.d("-------------------------------------");
        }
    }

    public static synchronized void writeFile(String tag, String message) {
        // Unlike debugFile, this writes even when isNetworkEnabled is false.
        logger.d(tag + " : " + message + "\r\n");
        logger.d("-------------------------------------");
    }

    public static void verbose(String tag, String message){
        if (GlobalInfo.getInstance().isNetworkEnabled)
            Log.v(tag, message);
    }

    public static void verboseWithThrowable(String tag, String message, Throwable tr){
        if (GlobalInfo.getInstance().isNetworkEnabled)
            Log.v(tag, message, tr);
    }

    public static void warn(String tag, String message){
        if (GlobalInfo.getInstance().isNetworkEnabled)
            Log.w(tag, message);
    }

    public static void warnWithThrowable(String tag, String message, Throwable tr){
        if (GlobalInfo.getInstance().isNetworkEnabled)
            Log.w(tag, message, tr);
    }

    public static String describeThrowable(Throwable e) {
        // A null throwable returns this empty string unchanged.
        String detail = "";
        if (e != null) {
            detail += e.toString() + "\n\n";
            // For example, an exception with two frames and no cause gives its toString, the trace
            // header, two indented frames, closing dashes, the cause header and closing dashes
            // again.
            StackTraceElement[] arr = e.getStackTrace();
            detail += "--------- Stack trace ---------\n\n";
            for (int i = 0; i < arr.length; i++) {
                detail += "    " + arr[i].toString() + "\n";
            }
            detail += "-------------------------------\n\n";

            // Print cause, if any
            detail += "--------- Cause ---------\n\n";
            // The cause header is written even when there is no cause. Only one level of cause is
            // printed, so the cause's own cause is not followed.
            Throwable ourCause = e.getCause();
            if (ourCause != null) {
                detail += ourCause.toString() + "\n\n";
                arr = ourCause.getStackTrace();
                for (int i = 0; i < arr.length; i++) {
                    detail += "    " + arr[i].toString() + "\n";
                }
            }
            detail += "-------------------------------\n\n";
        }
        return detail;
    }

}
