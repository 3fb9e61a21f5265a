/*
 * Holds a page of cabinet tracking rows with two counts, total and totalCount. Each item keeps its
 * figures twice under different names and types (planned and planCount as text, remaining and
 * remainingCount as int). TrackingCabinetStaffItem adds nothing to its parent and is the list's
 * element type.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class CabinetStaffResponse implements Serializable {
    public ArrayList<CabinetStaffResponse.TrackingCabinetStaffItem> items = new ArrayList<>();
    public int total;
    public int totalCount;

    public static class CabinetStaffItem implements Serializable {
        public String customerCode;
        public String customerName;
        public String address;
        public String planned;
        public String done;
        public int remaining;
        public String evaluation;
        public String planCount;
        public String doneCount;
        public int remainingCount;
        public String rating;
    }

    public static class TrackingCabinetStaffItem extends CabinetStaffItem {
    }
}
