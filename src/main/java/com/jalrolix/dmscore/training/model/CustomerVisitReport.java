/*
 * Holds the rows of a supervisor's customer-visit report for a training day together with the sums
 * of their amounts. Each VisitItem is filled from one cursor row by fillFromCursor, which also
 * adds that row's target, done and approved amounts to the owning report. The totals are therefore
 * only right when every row is read exactly once into a report that started at zero. Each
 * customer's distance is worked out at read time from the device's last GPS fix.
 */
package com.jalrolix.dmscore.training.model;

import android.database.Cursor;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.locating.LocationResult;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerVisitReport implements Serializable {
    /**
     * Rows in the order they were read from the cursor.
     */
    public ArrayList<CustomerVisitReport.VisitItem> items = new ArrayList<>();
    /**
     * Running sums kept by VisitItem.fillFromCursor; nothing in this class resets them.
     */
    public double totalTarget;
    public double totalDone;
    public double totalApproved;

    /**
     * A customer on the staff's route for the training day, as SalesReportDao.getCustomerVisitReport
     * selects it.
     */
    public static class VisitItem implements Serializable {
        /** The supervisor has a training result for this customer. */
        public boolean visited;
        public long customerId;
        public String customerCode;
        public String customerName;
        public String address;
        public double lat;
        public double lng;
        /** The shop's order distance (metres). */
        public double distanceLimit;
        /** Metres from the current position to the customer; -1 when either is unknown. */
        public double distance = -1;
        public boolean visitType;
        /** The staff member has a visit log at the customer that day. */
        public boolean inStore;
        /** Object type of that visit log: 1 for a closed store. */
        public int statusCode = -1;
        public String startTime;
        public String endTime;
        public String line;
        public double target;
        public double done;
        public double approved;

        /** Reads one row and adds its amounts to the report's totals. */
        public void fillFromCursor(Cursor c, CustomerVisitReport report) {
            customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
            customerCode = CursorUtils.getString(c, "CUSTOMER_CODE");
            customerName = CursorUtils.getString(c, "CUSTOMER_NAME");
            address = CursorUtils.getString(c, "STREET");
            target = CursorUtils.getDouble(c, "AMOUNT_PLAN");
            done = CursorUtils.getDouble(c, "AMOUNT");
            approved = CursorUtils.getDouble(c, "AMOUNT_APPROVED");
            lat = CursorUtils.getDouble(c, "LAT");
            lng = CursorUtils.getDouble(c, "LNG");
            // A joined visit-log id above 0 means the staff member was in the store; a null join
            // reads as 0 through CursorUtils, so a customer without a log gets false.
            inStore = CursorUtils.getLong(c, "AL_CUSTOMER_ID") > 0;
            // The same rule for the training-result join: a positive id marks the customer as
            // visited.
            visited = CursorUtils.getLong(c, "STR_CUSTOMER_ID") > 0;
            startTime = CursorUtils.getString(c, "START_TIME");
            endTime = CursorUtils.getString(c, "END_TIME");
            // OBJECT_TYPE is read only when a visit log exists, so statusCode stays -1 for
            // customers without one.
            if (inStore) {
                statusCode = CursorUtils.getInt(c, "OBJECT_TYPE");
            }
            // Any column the query lacks reads as 0 or null through CursorUtils instead of
            // failing; for example, a missing distance_order gives a limit of 0.
            distanceLimit = CursorUtils.getDouble(c, "distance_order");
            line = CursorUtils.getString(c, "TUYEN");
            LocationResult gps =
                    GlobalInfo.getInstance().getProfile().getMyGPSInfo();
            // A 0,0 position counts as unknown on either side, so distance then keeps its -1; a
            // customer with LAT 0 and LNG 0 never gets a distance, even with a GPS fix.
            if (gps != null && (gps.getLatitude() != 0 || gps.getLongitude() != 0) && (lat != 0 || lng != 0)) {
                distance = DialogUtils.getDistanceBetween(
                        new GeoPoint(gps.getLatitude(), gps.getLongitude()),
                        new GeoPoint(lat, lng));
            }
            // Each call adds to the report, so reading the same row twice counts its amounts
            // twice.
            report.totalTarget += target;
            report.totalDone += done;
            report.totalApproved += approved;
        }
    }

    public static class Item implements Serializable {
    }

    public static class CustomerItem implements Serializable {
    }
}
