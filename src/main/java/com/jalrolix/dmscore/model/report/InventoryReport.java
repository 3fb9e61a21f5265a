/*
 * Holds two staff feedback lists (staffs and staffList), shops and staff types for a spinner. Each
 * list is created empty and filled separately.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class InventoryReport implements Serializable {
    public ArrayList<StaffFeedback> staffs = new ArrayList<>();
    public ArrayList<ShopInfo> shops = new ArrayList<>();
    public ArrayList<com.jalrolix.dmscore.model.report.SpinnerItem> staffTypes = new ArrayList<>();
    public ArrayList<StaffFeedback> staffList = new ArrayList<>();
}
