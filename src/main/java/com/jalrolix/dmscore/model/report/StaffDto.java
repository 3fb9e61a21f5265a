/*
 * A serializable staff row of a progress report. levels starts as an empty list, but total stays
 * null until it is set, so readers must check it.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A staff in a progress report, with the result of each level and the total.
 */
public class StaffDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public long staffId;
    public String code;
    public String name;
    public ArrayList<ReportItemData> levels = new ArrayList<>();
    public ReportItemData total;
}
