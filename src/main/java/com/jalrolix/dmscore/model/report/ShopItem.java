/*
 * A serializable record of one staff member's supervision data: times; visit, route-match and
 * track counts; warning and violation counts; two coordinate pairs; and the visited customer. Some
 * counts are kept as strings and others as ints. customer starts as an empty CustomerInfo, so
 * readers can fill its fields without a null check.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import com.jalrolix.dmscore.model.StaffDTO;

public class ShopItem implements Serializable {
    public StaffDTO staff;
    public String startTime;
    public String endTime;
    public int visitCount;
    public int routeMatchCount;
    public int trackCount;
    public int numVisited;
    public String numCustomers;
    public String numRightRoute;
    public String minutes230;
    public String totalMinutes;
    public int numWarnings;
    public int numViolations;
    public double lat;
    public double lng;
    public String time;
    public String afterTime;
    public double latitude;
    public double longitude;
    public String visitedTime;
    public CustomerInfo customer = new CustomerInfo();
    public boolean visited;
    public String note;
    public String visitFrom;
    public String visitTo;

    /** The visited customer of a visit on the supervision map, with the staff who visited. */
    public static class CustomerInfo implements Serializable {
        public String customerCode;
        public String customerName;
        public String address;
        public long staffId;
        public long shopId;
    }
}
