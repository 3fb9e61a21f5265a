/*
 * Holds per-staff equipment rows. Each row gives the staff member and the shop with customer,
 * not-achieved and failed counts, and the ids are kept as Strings.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class EquipmentList implements Serializable {
    public ArrayList<EquipmentList.EquipmentItem> items = new ArrayList<>();

    public static class EquipmentItem implements Serializable {
        public int customerCount;
        public int notAchievedCount;
        public String staffId;
        public String staffCode;
        public String staffName;
        public String shopCode;
        public String shopName;
        public int failedCount;
        public String shopId;
    }
}
