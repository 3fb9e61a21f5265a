/*
 * A serializable list of StaffShopInfo items with a total kept apart from the list's size.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class StatusList implements Serializable {
    public ArrayList<StaffShopInfo> items = new ArrayList<>();
    public int total;
}
