/*
 * A serializable staff and shop identification with two PlanProgress lists, plans and
 * progressList. Both start empty and are filled separately; name and titleName strings sit
 * alongside them.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class StaffPlanProgress implements Serializable {
    public long shopId;
    public String staffCode;
    public String staffName;
    public String shopCode;
    public long staffId;
    public String shopName;
    public ArrayList<PlanProgress> plans = new ArrayList<>();
    public String name;
    public String titleName;
    public ArrayList<PlanProgress> progressList = new ArrayList<>();
}
