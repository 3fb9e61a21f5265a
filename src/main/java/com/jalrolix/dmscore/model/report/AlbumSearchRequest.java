/*
 * Carries an album search's filters: customer, object type, program, staff, shop and a date range
 * both as stored and as shown text. It also holds the programs and staff to choose from, the album
 * found, and flags for whether the screen should load or reload.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumSearchRequest implements Serializable {
    public String cusCode;
    public String cusName;
    public String objectType;
    public String displayProgramId;
    public String fromDate;
    public String toDate;
    public String fromDateText;
    public String toDateText;
    public ArrayList<com.jalrolix.dmscore.model.DisplayProgram> displayPrograms = new ArrayList<>();
    public boolean reloadRequired;
    public PhotoAlbum albumInfo = new PhotoAlbum();
    public boolean initialized;
    public String staffCode;
    public String customerCode;
    public String shopCode;
    public ArrayList<com.jalrolix.dmscore.model.Staff> staffs = new ArrayList<>();
    public boolean refreshOnLoad;
    public boolean albumCached;
}
