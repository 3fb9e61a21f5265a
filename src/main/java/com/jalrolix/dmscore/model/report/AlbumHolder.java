package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class AlbumHolder implements Serializable {
    public boolean initialized;
    public boolean requested;
    public String customerId;
    public String album;
    public String customerName;
    public String albumInfo;
    public String albumData;

    public String getCustomerId() {
        return customerId;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumInfo() {
        return albumInfo;
    }

    public String getAlbumData() {
        return albumData;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumInfo(String albumInfo) {
        this.albumInfo = albumInfo;
    }
}
