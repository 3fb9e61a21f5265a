/*
 * A serializable reply with two SpinnerItem lists, staffs and statuses, both starting empty. Both
 * declarations name the same type.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class StaffListResponse implements Serializable {
    public ArrayList<SpinnerItem> staffs = new ArrayList<>();
    public ArrayList<com.jalrolix.dmscore.model.report.SpinnerItem> statuses = new ArrayList<>();
}
