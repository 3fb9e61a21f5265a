/*
 * Holds one staff member's code and name with that member's KPI criterion rows, in a list that
 * starts empty.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class KpiStaffReport implements Serializable {
    public String staffCode;
    public String staffName;
    public ArrayList<KpiReportItem> items = new ArrayList<>();
}
