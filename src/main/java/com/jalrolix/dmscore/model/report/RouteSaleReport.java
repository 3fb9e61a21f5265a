/*
 * One comparison row per customer between a sales person's and the supervisor's visits, with the
 * two staff names on top. createItem makes empty rows, and setVisits fills the shared customer
 * fields plus each side's name and start time.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.report.RouteData.RouteItem.RouteVisitInfo;

import java.io.Serializable;
import java.util.ArrayList;

/** The rows comparing a sales person's (NVBH) visits with the supervisor's (GSNPP) ones. */
public class RouteSaleReport implements Serializable {
    public String gsnppName;
    public String nvbhName;
    public ArrayList<RouteSaleItem> items = new ArrayList<>();

    public RouteSaleItem createItem() {
        return new RouteSaleItem();
    }

    public static class RouteSaleItem implements Serializable {
        public String customerName;
        public String address;
        public String nvbhCustomer;
        public String gsnppCustomer;
        public String nvbhTime;
        public String gsnppTime;
        public String startTime;
        public String endTime;
        public int nvbhOrder;
        public int gsnppOrder;
        public int matchIndex;
        public int visitCount;
        public boolean nvbhLate;
        public boolean gsnppLate;
        public boolean storeClosed;
        public boolean hasVisit;
        public boolean wrongPlan;

        /** Fills the row from a sales person's visit and the supervisor's visit; either may be null. */
        public void setVisits(RouteVisitInfo nvbhVisit, RouteVisitInfo gsnppVisit) {
            // At least one visit must be given. The sales person's visit supplies customerName and
            // address when present, otherwise the supervisor's does.
            RouteVisitInfo visit = nvbhVisit != null ? nvbhVisit : gsnppVisit;
            customerName = visit.customerName;
            address = visit.address;
            if (nvbhVisit != null) {
                nvbhCustomer = nvbhVisit.customerName;
                nvbhTime = nvbhVisit.startTime;
            }
            if (gsnppVisit != null) {
                gsnppCustomer = gsnppVisit.customerName;
                gsnppTime = gsnppVisit.startTime;
                // wrongPlan comes only from the supervisor's visit status, so a sales-only row
                // leaves it as it was, which is false on a new item.
                wrongPlan = gsnppVisit.status == RouteData.RouteStatus.WRONG_PLAN;
            }
            // Set whenever setVisits runs, so rows never filled keep hasVisit false.
            hasVisit = true;
        }
    }
}
