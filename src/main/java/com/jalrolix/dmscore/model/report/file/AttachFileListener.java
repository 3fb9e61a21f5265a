/*
 * Only onDownloadRequested must be implemented; the delete and progress callbacks default to doing
 * nothing.
 */
package com.jalrolix.dmscore.model.report.file;

/** Told when an attachment of a list is to be removed or downloaded and opened. */
public interface AttachFileListener {
    default void onDeleteRequested(int position) {
    }

    void onDownloadRequested(FileItem file);

    default void onProgressUpdate(int percent) {
    }
}
