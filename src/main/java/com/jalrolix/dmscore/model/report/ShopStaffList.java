/*
 * A serializable list of StaffShopItem rows, one per staff member of a shop.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopStaffList implements Serializable {
    public ArrayList<StaffShopItem> items = new ArrayList<>();

    /**
     * Returns a new empty item without adding it to items, so callers must add it themselves.
     * StaffTrainResult.newRow, by contrast, appends its row.
     */
    public StaffShopItem newItem() {
        return new StaffShopItem();
    }

    /** One staff member of a shop: the staff, the shop's distributor and the supervisor. */
    public static class StaffShopItem implements Serializable {
        public int staffId;
        public String staffName;
        public String staffType;
        public int shopId;
        public String distributorName;
        public String distributorCode;
        public String supervisorId;
        public String supervisorCode;
        public String supervisorName;
    }
}
