/*
 * Bundles what an attendance screen reads: the staff rows, shop parameters, a location as a
 * GeoPoint, the shop's staff, and the shop's position as an AttendanceItem.Position. Every field
 * starts non-null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.jalrolix.dmscore.model.ShopParam;
import com.jalrolix.dmscore.util.GeoPoint;

public class AttendanceResponse implements Serializable {
    public ArrayList<AttendanceItem> items = new ArrayList<>();
    public ArrayList<ShopParam> params = new ArrayList<>();
    public GeoPoint location = new GeoPoint();
    public ArrayList<StaffShopInfo> staffList = new ArrayList<>();
    public AttendanceItem.Position shopPosition = new AttendanceItem.Position();
}
