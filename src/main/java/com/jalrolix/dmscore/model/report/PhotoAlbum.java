/*
 * Describes a photo album: its type, image count, cover path or URL, names and titles, its images
 * and the display program it belongs to. It keeps two image lists, images and albumImages. Every
 * image getter returns images, while albumImages is only written through its setter.
 * getProgramCode and getDisplayProgramCode both return programCode, which no setter here writes;
 * displayProgramId has a setter but no getter.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoAlbum implements Serializable {
    public int albumType;
    public int imageCount;
    public String imagePath;
    /**
     * albumName and name are separate fields: getAlbumName returns albumName, and getName returns
     * name.
     */
    public String albumName;
    public String name;
    public ArrayList<com.jalrolix.dmscore.model.media.album.AlbumImage> images = new ArrayList<>();
    public String albumTitle;
    public String imageUrl;
    public ArrayList<com.jalrolix.dmscore.model.media.album.AlbumImage> albumImages = new ArrayList<>();
    public long displayProgramId;

    public int getAlbumType() {
        return albumType;
    }

    public int getImageCount() {
        return imageCount;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    public ArrayList<com.jalrolix.dmscore.model.media.album.AlbumImage> getImages() {
        return images;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * Stores the given list itself, so later changes to it show in the album, and a null argument
     * makes getImages return null.
     */
    public void setImages(ArrayList<com.jalrolix.dmscore.model.media.album.AlbumImage> images) {
        this.images = images;
    }

    /**
     * albumImages is separate from images, so setting it changes nothing that the image getters
     * return.
     */
    public void setAlbumImages(ArrayList<com.jalrolix.dmscore.model.media.album.AlbumImage> albumImages) {
        this.albumImages = albumImages;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setDisplayProgramId(long displayProgramId) {
        this.displayProgramId = displayProgramId;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** Code of the display program the album belongs to (program albums). */
    public String programCode;

    public String getProgramCode() {
        return programCode;
    }

    public String getDisplayProgramCode() {
        return programCode;
    }

    /** The images loaded so far (the same list as getImages). */
    public ArrayList<com.jalrolix.dmscore.model.media.album.AlbumImage> getImageList() {
        return images;
    }

    /**
     * Another name for the same list: getImages, getImageList and getListImage all return the same
     * object.
     */
    public ArrayList<com.jalrolix.dmscore.model.media.album.AlbumImage> getListImage() {
        return images;
    }
}
