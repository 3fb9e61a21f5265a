/*
 * Groups what a display activity screen uses: programs, photos to upload, products and the
 * selected ones, the allowed distance, and counts. It has plain fields only, and the lists start
 * empty.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import com.jalrolix.dmscore.model.PhotoUploadRequest;

public class ActivityRecord implements Serializable {
    public ArrayList<DisplayProgram> programs = new ArrayList<>();
    public ArrayList<PhotoUploadRequest> photos = new ArrayList<>();
    public ArrayList<DisplayProduct> products = new ArrayList<>();
    public double allowedDistance;
    public ArrayList<DisplayProduct> selectedProducts = new ArrayList<>();
    public int totalCount;
    public String monthSeq;
    public int pendingCount;
}
