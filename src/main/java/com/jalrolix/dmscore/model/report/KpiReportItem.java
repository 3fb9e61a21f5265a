/*
 * Holds one KPI criterion's figures for three spans: the day, the accumulated period and the
 * cycle, each as plan, done and progress. Nothing here computes progress from plan and done;
 * callers fill all three.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class KpiReportItem implements Serializable {
    public int valueType;
    public String criteriaId;
    public String criteriaName;
    public double dayPlan;
    public double dayDone;
    public double dayProgress;
    public double accumulatePlan;
    public double accumulateDone;
    public double accumulateProgress;
    public String criteria;
    public double cyclePlan;
    public double cycleDone;
    public double cycleProgress;
}
