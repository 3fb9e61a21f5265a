/*
 * Per-staff route results. Each RouteItem holds a staff member's identity, position, counts and
 * two visit lists, one per role, and RouteSaleReport rows are filled from their RouteVisitInfo
 * entries. indexOfCustomer finds a visit by customer, and getVisitAt finds one by zero-based
 * index.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/** The routes of a supervisor's sales staff: one item per staff member with the day's visits. */
public class RouteData implements Serializable {
    public ArrayList<RouteItem> items = new ArrayList<>();

    /** Status of a visit when the supervisor's (GSNPP) and sales person's (NVBH) visits are compared. */
    public static class RouteStatus {
        /**
         * Values stored in RouteVisitInfo.status; RouteSaleItem.setVisits tests only WRONG_PLAN.
         */
        public static final int WRONG_PLAN = 1;
        public static final int GSNPP_VISITED_BUT_NVBH = 2;
        public static final int NVBH_VISITED_BUT_GSNPP = 3;
    }

    /** One staff member: position, names and codes, counts and the visits of both roles. */
    public static class RouteItem implements Serializable {
        public String staffId;
        public String staffCode;
        public String staffName;
        public String shopId;
        public String shopCode;
        public String npCode;
        public String gsnppCode;
        public String gsnppName;
        public String nvbhCode;
        public String nvbhName;
        public String role;
        public String address;
        public String updateTime;
        public String updatedTime;
        public double latitude;
        public double longitude;
        public int visitCount;
        public int onRouteCount;
        public int timekeepingCount;
        public ArrayList<RouteVisitInfo> gsnppVisits = new ArrayList<>();
        public ArrayList<RouteVisitInfo> nvbhVisits = new ArrayList<>();

        /** The one-based position in visits of the customer's visit, 0 when it has none. */
        public int indexOfCustomer(long customerId, ArrayList<RouteVisitInfo> visits) {
            // Linear scan in list order, so when a customer appears twice the first visit wins.
            // Example: customer 42 at position 0 yields 1 and a missing customer yields 0, so a
            // result r maps to getVisitAt(r - 1, visits).
            for (int i = 0; i < visits.size(); i++) {
                if (visits.get(i).customerId == customerId) {
                    return i + 1;
                }
            }
            return 0;
        }

        public RouteVisitInfo getVisitAt(int index, ArrayList<RouteVisitInfo> visits) {
            // Zero-based, unlike indexOfCustomer. An index outside the list throws
            // IndexOutOfBoundsException, for example index 0 on an empty list.
            return visits.get(index);
        }

        /** A visit of a customer: its times and its status (RouteStatus). */
        public static class RouteVisitInfo implements Serializable {
            public long customerId;
            public String customerName;
            public String address;
            public String startTime;
            public String endTime;
            public int status;
        }
    }
}
