/*
 * One report row: owner and program identity fields, one LevelResult per level in items, and a row
 * total.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportRowData implements Serializable {
    public String code;
    public String supervisorName;
    public ArrayList<LevelResult> items = new ArrayList<>();
    /**
     * Starts as a zeroed LevelResult, so total is never null unless it is reassigned.
     */
    public LevelResult total = new LevelResult();
    public String title;
    public String programCode;
    public String ownerId;
    public String id;
    public String ownerCode;
    public String name;
    public String ownerName;
    public String achieved;

    /** Achieved and total counts of one level, or of the whole row. */
    public static class LevelResult implements Serializable {
        public int achieved;
        public int total;
    }
}
