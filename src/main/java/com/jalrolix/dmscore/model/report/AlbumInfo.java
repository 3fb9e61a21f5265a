/*
 * Holds an album's program code, title and name with two separate image lists, images and
 * imageList, and two counts, totalCount and totalImage. Nothing here keeps each pair in step, and
 * the getters return the fields unchanged.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumInfo implements Serializable {
    public int totalCount;
    public ArrayList<com.jalrolix.dmscore.model.media.album.AlbumImage> images = new ArrayList<>();
    public int totalImage;
    public ArrayList<com.jalrolix.dmscore.model.media.album.AlbumImage> imageList = new ArrayList<>();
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
