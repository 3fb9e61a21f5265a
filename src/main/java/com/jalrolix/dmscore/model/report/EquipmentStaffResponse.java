/*
 * Holds one row per staff member with a customer count and a count of those not passed. The staff
 * id is kept as a String.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class EquipmentStaffResponse implements Serializable {
    public ArrayList<EquipmentStaffResponse.EquipmentStaffItem> items = new ArrayList<>();

    public static class EquipmentStaffItem implements Serializable {
        public String staffCode;
        public String staffName;
        public int customerCount;
        public int notPassedCount;
        public String staffId;
    }
}
