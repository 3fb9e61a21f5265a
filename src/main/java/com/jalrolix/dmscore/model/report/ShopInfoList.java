/*
 * A serializable page of StaffShopInfo entries with a count; the list starts empty.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopInfoList implements Serializable {
    public ArrayList<StaffShopInfo> entries = new ArrayList<>();
    public int count;
}
