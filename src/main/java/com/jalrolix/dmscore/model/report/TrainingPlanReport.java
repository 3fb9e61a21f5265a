/*
 * A serializable report with training day rows and an optional supervisor container;
 * gsnppContainer starts null. Each row can compare its own point with the average point of the
 * rows of a given report.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The regional head's training history (request 218): one row per training day of a supervisor,
 * and, when asked for, the supervisors to choose from.
 */
public class TrainingPlanReport implements Serializable {
    public ArrayList<TrainingPlanReportRow> rows = new ArrayList<>();
    public GsnppContainer gsnppContainer;

    /** One training day: the shop, the supervisor, the sales person trained and the day's results. */
    public static class TrainingPlanReportRow implements Serializable {
        public String code;
        public String name;
        public String salesmanName;
        public String date;
        public double planAmount;
        public double amount;
        public int kh;
        public int psds;
        public int moi;
        public int on;
        public int nt;
        public double point;
        public int staffId;
        public String staffOwnerCode;
        public String staffOwnerName;

        /** A row stands out when its point is below the average point of the rows of overData. */
        public boolean isHighlighted(TrainingPlanReport overData) {
            // An empty report has no average, and returning early also avoids dividing by zero.
            if (overData.rows.isEmpty()) {
                return false;
            }
            double sum = 0;
            for (TrainingPlanReportRow r : overData.rows) {
                sum += r.point;
            }
            // Example: points 6, 8 and 10 average 8, so a row with 7 is highlighted and a row with
            // 8 is not. The average is recomputed on every call, so checking all n rows costs n
            // times n additions.
            return point < sum / overData.rows.size();
        }
    }
}
