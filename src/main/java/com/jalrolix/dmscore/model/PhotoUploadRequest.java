/*
 * Describes one photo or media record, with its owner object, shop, staff, position, file paths
 * and server url, as public fields that callers fill. clone gives a copy that a screen can change
 * without touching the shared record.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class PhotoUploadRequest implements Serializable, Cloneable {
    public long objectId;
    public int objectType;
    public int mediaType;
    public String url;
    public String thumbUrl;
    public String createDate;
    public String createUser;
    public double lat;
    public double lng;
    public int status;
    public int shopId;
    public long fileSize;
    public int staffId;
    public long customerId;
    public long routingId;
    public int divisionCode;
    public long displayProgramId;
    public String monthSeq;
    public long id;
    public int fileType;
    public int relatedId;
    public String filePath;
    public String localPath;
    public String createUserCode;
    public String createUserName;
    public int sourceType;
    public int positionId;
    public long mediaId;
    public long cycleId;
    public int takenBy;
    public boolean selected;
    public boolean isSelected;
    public String imagePath;
    public int mediaSource;
    public String thumbnailPath;
    public String staffCode;
    public String shopCode;
    public int mediaFlag;
    public int inheritStaffId;
    public long keyShopId;
    public double latitude;
    public double longitude;
    public String serverPath;

    /** A field-by-field copy, so a screen can mark its own copy (selected, local path). */
    @Override
    public PhotoUploadRequest clone() {
        try {
            // Object.clone copies each field, and the String fields then point to the same
            // strings, which cannot change in place, so setting a field on the copy leaves the
            // original as it was.
            return (PhotoUploadRequest) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
