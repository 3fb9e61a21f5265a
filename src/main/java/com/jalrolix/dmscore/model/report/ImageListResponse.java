/*
 * Holds an album, an allowed distance and a list of Equipment. The album and the list are created
 * at construction, so neither starts null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import com.jalrolix.dmscore.model.Equipment;

public class ImageListResponse implements Serializable {
    public AlbumInfo albumInfo = new AlbumInfo();
    public double allowedDistance;
    public ArrayList<Equipment> equipmentList = new ArrayList<>();
}
