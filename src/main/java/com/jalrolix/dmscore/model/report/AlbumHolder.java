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
    public AlbumInfo2 albumInfo = new AlbumInfo2();

    public String getCustomerId() {
        return customerId;
    }

    public AlbumInfo2 getAlbum() {
        return albumInfo;
    }

    public AlbumInfo2 getAlbumInfo() {
        return albumInfo;
    }

    public AlbumInfo2 getAlbumData() {
        return albumInfo;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setAlbum(AlbumInfo2 album) {
        this.albumInfo = album;
    }

    public void setAlbumInfo(AlbumInfo2 albumInfo) {
        this.albumInfo = albumInfo;
    }
}
