/*
 * Builds a plain-text crash report from an uncaught exception and its first-level cause, logs it,
 * and then hands the exception to the handler that was the default when this object was built.
 * `getStackTraceText` produces the same report format for any `Throwable`, so other code can log
 * stack text without crashing. Only one cause level is printed, so a cause's own cause is left
 * out.
 */
package com.jalrolix.dmscore.util;

import android.app.Activity;

import com.jalrolix.dmscore.global.GlobalInfo;

public class CrashHandler implements Thread.UncaughtExceptionHandler, Runnable {
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Captures whatever default handler exists at construction, so this object must be built
     * before it is installed as the default; otherwise it would capture itself. The activity
     * argument is not stored.
     */
    public CrashHandler(Activity activity) {
        super();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Throwable arg = ex;
        StackTraceElement[] arr = arg.getStackTrace();
        String report = arg.toString() + "\n\n";
        report += "--------- Stack trace ---------\n\n";
        // Each frame is indented four spaces on its own line, giving one line per stack element.
        for (int i = 0; i < arr.length; i++) {
            report += "    " + arr[i].toString() + "\n";
        }
        report += "-------------------------------\n\n";

        // Append the cause, if any
        report += "--------- Cause ---------\n\n";
        Throwable cause = arg.getCause();
        if (cause != null) {
            report += cause.toString() + "\n\n";
            arr = cause.getStackTrace();
            for (int i = 0; i < arr.length; i++) {
                report += "    " + arr[i].toString() + "\n";
            }
        }
        report += "-------------------------------\n\n";

        // The location-permitted flag acts as a one-shot guard: the detailed write happens only
        // while it is false, and setting it to true stops a later crash from writing again.
        if (!GlobalInfo.getInstance().isLocationPermitted()) {
            AppLogger2.writeLogWithDetail(GlobalInfo.getInstance().getCurrentTag(), report, 3);
            GlobalInfo.getInstance().setLocationPermitted(true);
        }
        DebugLog.error("uncaughtException", report);

        // Delegating keeps the platform's normal crash behaviour after the report is logged.
        defaultHandler.uncaughtException(thread, ex);
    }

    @Override
    public void run() {
    }

    /**
     * Same layout as the crash report but without the closing separator, so an exception with no
     * cause ends right after the "Cause" header.
     */
    public static String getStackTraceText(Throwable throwable) {
        StackTraceElement[] arr = throwable.getStackTrace();
        String reportCause = throwable.toString() + "\n\n";
        reportCause += "--------- Stack trace ---------\n\n";
        for (int i = 0; i < arr.length; i++) {
            reportCause += "    " + arr[i].toString() + "\n";
        }

        // Append the cause, if any
        reportCause += "--------- Cause ---------\n\n";
        Throwable cause = throwable.getCause();
        if (cause != null) {
            reportCause += cause.toString() + "\n\n";
            arr = cause.getStackTrace();
            for (int i = 0; i < arr.length; i++) {
                reportCause += "    " + arr[i].toString() + "\n";
            }
        }
        return reportCause;
    }
}
