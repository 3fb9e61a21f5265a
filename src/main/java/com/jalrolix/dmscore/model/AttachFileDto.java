/*
 * A plain serializable record of one attached file: its paths and name, the object it belongs to,
 * its coordinates, who created and uploaded it and when, and the shop and staff it concerns.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class AttachFileDto implements Serializable {
    public String filePath;
    public int objectType;
    public long objectId;
    public String createDate;
    public String createUser;
    public double lat;
    public double lng;
    public long attachId;
    public long id;
    public int fileType;
    public String localPath;
    public String fileName;
    public String uploadDate;
    public String shopId;
    public String shopName;
    public String staffCode;
    public String url;
    public int staffId;
}
