/*
 * Holds a staff member's attendance row in several parallel shapes: check-in and check-out times
 * and distances, time/position/distance and an "after" set, attendance and late sets using
 * Position, and start and end sets using GeoPoint. Nothing here computes distances or the flags
 * outOfRange, withinRange and isValid; callers set them.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.util.GeoPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttendanceItem implements Serializable {
    public String staffCode;
    public String staffName;
    public String checkinTime;
    public int checkinDistance;
    public boolean visited;
    public String checkoutTime;
    public int checkoutDistance;
    public int staffId;
    public String time;
    public boolean outOfRange;
    public int distance;
    /**
     * Each location field starts with its own new object, so a fresh item has no null positions.
     */
    public GeoPoint position = new GeoPoint();
    public String afterTime;
    public GeoPoint afterPosition = new GeoPoint();
    public int afterDistance;
    public String attendanceTime;
    public boolean isValid;
    public Position attendancePosition = new Position();
    public String lateAttendanceTime;
    public Position latePosition = new Position();
    public int lateDistance;
    public int shopId;
    public String startTime;
    public boolean withinRange;
    public int startDistance;
    public GeoPoint startLocation = new GeoPoint();
    public String endTime;
    public GeoPoint endLocation = new GeoPoint();
    public int endDistance;

    /** A check-in position; zero or below means none. */
    public static class Position implements Serializable {
        public double lat;
        public double lng;
    }
}
