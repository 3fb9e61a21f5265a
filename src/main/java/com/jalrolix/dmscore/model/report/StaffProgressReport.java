/*
 * A serializable progress report with a level count, per-level values and a total. Each
 * ProgressLevel holds completed and total as strings, so any sum or ratio needs parsing first.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class StaffProgressReport implements Serializable {
    public int levelCount;
    public ArrayList<ProgressLevel> levels = new ArrayList<>();
    public ProgressLevel total;

    public static class StaffProgressSummary implements Serializable {
        public String staffCode;
        public String staffName;
        public ArrayList<ProgressLevel> levels = new ArrayList<>();
        public ProgressLevel total;
    }

    public static class ProgressLevel implements Serializable {
        public String completed;
        public String total;
    }
}
