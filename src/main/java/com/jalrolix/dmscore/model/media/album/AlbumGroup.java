package com.jalrolix.dmscore.model.media.album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumGroup implements Serializable {
    public String fileName;

    public String getFileName() {
        return fileName;
    }
}
