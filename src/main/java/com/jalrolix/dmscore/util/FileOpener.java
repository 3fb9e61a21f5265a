/*
 * Resolves a file's extension, checks it against the global whitelist of file types, and opens the
 * file in another app through an `ACTION_VIEW` intent. `openFile` reports a missing file or a
 * failed launch in a dialog on the given activity and writes a log entry.
 */
package com.jalrolix.dmscore.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.io.File;

public class FileOpener {

    public static final int BUFFER_SIZE = 1024;

    /**
     * Takes the text after the last dot: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and
     * "README" or a null file gives "".
     */
    public static String getExtension(File f) {
        String ext = "";
        if (f != null) {
            String s = f.getName();
            int i = s.lastIndexOf(".");
            if (i >= 0) {
                ext = s.substring(i + 1);
            }
        }
        return ext;
    }

    public static boolean isFileAllowed(File file) {
        return isExtensionAllowed(getExtension(file));
    }

    /**
     * An empty or missing whitelist allows everything, even files with no extension. Otherwise an
     * empty extension is refused, and matching ignores case, so "PDF" matches "pdf".
     */
    public static boolean isExtensionAllowed(String extension) {
        String[] whiteListFileTypes = GlobalInfo.getInstance().getWhiteListFileTypes();
        if (whiteListFileTypes == null || whiteListFileTypes.length == 0) {
            return true;
        }
        if (StringUtils.isNullOrEmpty(extension)) {
            return false;
        }
        for (String ext : whiteListFileTypes) {
            if (extension.toLowerCase().equals(ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static void openFile(final GlobalBaseActivity context, File file) {
        // `getExtension` already handles null, so the label can be built before the existence
        // check.
        String ext = getExtension(file).toUpperCase();
        String fileType = StringUtils.getString(R.string.TEXT_VIEW_FILE) + " " + ext;
        if (file != null && file.exists()) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            String mimeType = myMime.getMimeTypeFromExtension(getExtension(file));
            // When the extension has no known MIME type, only the URI is set, and the system picks
            // a handler from the data alone.
            if (mimeType == null) {
                newIntent.setData(Uri.fromFile(file));
            } else {
                newIntent.setDataAndType(Uri.fromFile(file), mimeType);
            }
            // Needed because the launch may come from a context outside an existing task.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                DebugLog.errorStackTrace("", e);
                context.showMessageDialog(StringUtils.getFormattedString(R.string.TEXT_NOT_ACTIVITY_FOUND, fileType));
                AppLogger2.writeLog(fileType + " not found activity " + e.getMessage(), 0);
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                context.showMessageDialog(String.format(StringUtils.getString(
                        R.string.TEXT_START_ACTIVITY_FAIL), fileType));
                AppLogger2.writeLog(fileType + " fail " + e.getMessage(), 0);
            }
        } else {
            context.showMessageDialog(StringUtils.getFormattedString(
                    R.string.TEXT_START_ACTIVITY_FAIL, fileType));
            // A new `Throwable` records the caller's stack, showing where the missing file was
            // requested.
            AppLogger2.writeLogWithDetail(fileType + " not exists ", CrashHandler.getStackTraceText(new Throwable()), 0);
        }
    }
}
