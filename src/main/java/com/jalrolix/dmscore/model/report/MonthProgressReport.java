/*
 * Describes a month progress report: day counts as text, a percent, two lists of per-distributor
 * summaries and a total row that stays null until set.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class MonthProgressReport implements Serializable {
    public String numDaySalePlan;
    public String numDaySold;
    public double percent;
    public ArrayList<NppMonthSummary> nppList = new ArrayList<>();
    public ArrayList<NppMonthSummary> rows = new ArrayList<>();
    public NppMonthSummary total;
}
