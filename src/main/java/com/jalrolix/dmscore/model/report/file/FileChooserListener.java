/*
 * Both callbacks must be implemented; each receives the chooser's FileItem that was clicked or
 * checked.
 */
package com.jalrolix.dmscore.model.report.file;

/** Told when an entry of the file chooser is clicked or its check box changes. */
public interface FileChooserListener {
    void onItemClicked(FileItem file);

    void onItemChecked(FileItem file);
}
