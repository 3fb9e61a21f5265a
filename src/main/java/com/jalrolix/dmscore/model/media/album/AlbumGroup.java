package com.jalrolix.dmscore.model.media.album;

import java.io.Serializable;

public class AlbumGroup implements Serializable {
    public String fileName;

    public String getFileName() {
        return fileName;
    }
}
