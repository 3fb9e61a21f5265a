/*
 * A plain serializable holder whose getters return the public fields unchanged; nothing here
 * checks or fills them.
 */
package com.jalrolix.dmscore.model.media.album;

import java.io.Serializable;

/** An attached file of a document: its name and its path on the file server. */
public class AlbumGroup implements Serializable {
    public String fileName;
    public String filePath;

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
