package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumInfo implements Serializable {
    public String totalCount;
    public ArrayList<?> images = new ArrayList<>();
    public String totalImage;
    public ArrayList<?> imageList = new ArrayList<>();
    public String programCode;
    public String albumTitle;
    public String album;

    public String getProgramCode() {
        return programCode;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbum() {
        return album;
    }
}
