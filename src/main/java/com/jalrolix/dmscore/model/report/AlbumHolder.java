/*
 * Keeps a customer's id and name beside one PhotoAlbum. The three album getters and both album
 * setters reach the same albumInfo field, so they are aliases, and either setter replaces what
 * every getter returns.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/**
 * The album a screen shows for a customer, with the images loaded so far (a page is added to
 * albumInfo's images at each response).
 */
public class AlbumHolder implements Serializable {
    public boolean initialized;
    public boolean requested;
    public String customerId;
    public String customerName;
    public PhotoAlbum albumInfo = new PhotoAlbum();

    public String getCustomerId() {
        return customerId;
    }

    /**
     * albumInfo starts as a new PhotoAlbum, so the getters give an empty album, not null, until a
     * setter passes null.
     */
    public PhotoAlbum getAlbum() {
        return albumInfo;
    }

    public PhotoAlbum getAlbumInfo() {
        return albumInfo;
    }

    public PhotoAlbum getAlbumData() {
        return albumInfo;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setAlbum(PhotoAlbum album) {
        this.albumInfo = album;
    }

    public void setAlbumInfo(PhotoAlbum albumInfo) {
        this.albumInfo = albumInfo;
    }
}
