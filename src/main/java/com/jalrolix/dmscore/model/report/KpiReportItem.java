package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
    public String cyclePlan;
    public String cycleDone;
    public double cycleProgress;
}
