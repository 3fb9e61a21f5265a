/*
 * A serializable set of an album photo's fields with no logic. The coordinates come in two pairs,
 * latitude/longitude and lat/lng, and nothing here keeps them equal, so a reader must know which
 * pair its source fills.
 */
package com.jalrolix.dmscore.model.media.album;

import java.io.Serializable;

public class AlbumImage implements Serializable {
    public String imageUrl;
    public String imageName;
    public String imagePath;
    public String staffName;
    public String staffCode;
    public String albumName;
    public String url;
    public String displayTime;
    public String localPath;
    public String createDate;
    public double latitude;
    public double longitude;
    public String caption;
    public String title;
    public double lat;
    public double lng;
    public String customerCode;
    public String customerName;
    public String fileName;
    public String filePath;
    public String takenTime;
    public String createUser;
}
