/*
 * Sends formatted messages to the Android log under ImageLoader.TAG at error, warning, info or
 * debug level, all through writeLog. Two static flags, set by the setters, gate the output:
 * enabled silences every level, and debugEnabled additionally gates debug messages.
 */
package app.imageutil;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

// Logger đơn giản cho ImageLoader, có inject format message + stack trace.
public final class Logger {

    private static final String LOG_FORMAT = "%1$s\n%2$s";

    private static volatile boolean enabled = true;
    /**
     * Starts false, so logDebug prints nothing until setDebugEnabled(true) is called.
     */
    private static volatile boolean debugEnabled;

    private Logger() {}

    public static void logInfo(String message, Object... args) {
        writeLog(Log.INFO, null, message, args);
    }

    @Deprecated
    public static void disable() {
        setEnabled(false);
    }

    public static void logError(String message, Object... args) {
        writeLog(Log.ERROR, null, message, args);
    }

    public static void logThrowable(Throwable throwable) {
        writeLog(Log.ERROR, throwable, null);
    }

    public static void logThrowableWithMessage(Throwable throwable, String message, Object... args) {
        writeLog(Log.ERROR, throwable, message, args);
    }

    public static void logDebug(String message, Object... args) {
        if (debugEnabled) writeLog(Log.DEBUG, null, message, args);
    }

    @Deprecated
    public static void enable() {
        setEnabled(true);
    }

    public static void logWarning(String message, Object... args) {
        writeLog(Log.WARN, null, message, args);
    }

    // Ghi log theo priority (ERROR/WARN/INFO/DEBUG), tự ghép stack trace khi có Throwable
    private static void writeLog(int priority, Throwable tr, String message, Object... args) {
        if (!enabled) return;
        // String.format runs only when args are given, so a message with a literal percent sign
        // and no args is printed unchanged.
        if (args.length > 0) message = String.format(message, args);
        if (tr != null) {
            // With no message, as from logThrowable, the throwable's own message comes first, then
            // a newline and its stack trace.
            if (message == null) message = tr.getMessage();
            String stackTrace = Log.getStackTraceString(tr);
            message = String.format(LOG_FORMAT, message, stackTrace);
        }
        Log.println(priority, ImageLoader.TAG, message);
    }

    public static void setDebugEnabled(boolean enabled) {
        Logger.debugEnabled = enabled;
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }
}
