/*
 * Holds plan, done and percent values with the plan rows behind them.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class PlanSummary implements Serializable {
    public double planValue;
    public double doneValue;
    public double percentValue;
    /**
     * Starts at -1 rather than 0, so a zero here means a size was set.
     */
    public int totalSize = -1;
    public ArrayList<PlanItem> items = new ArrayList<>();
}
