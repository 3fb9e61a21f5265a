/*
 * A serializable training result summary: the amount and point totals as doubles, the counts as
 * strings, a result count, and a list of per-day TrainingResultAccReport rows that starts empty.
 * Each row carries its own staff, plan and detail ids with its amounts, counts and point.
 * resultCount is a separate field, and this class does not keep it in step with results.size().
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainingResultData implements Serializable {
    public double totalAmount;
    public String totalCustomers;
    public String totalPsds;
    public String totalTt;
    public String totalNt;
    public int resultCount;
    public double totalPoint;
    public ArrayList<TrainingResultData.TrainingResultAccReport> results = new ArrayList<>();

    public static class TrainingResultAccReport implements Serializable {
        public String date;
        public String staffName;
        public long staffTrainId;
        public long trainPlanId;
        public String reportDate;
        public long trainingDetailId;
        public String code;
        public double amount;
        public String customerCount;
        public String psdsCount;
        public String ttCount;
        public String ntCount;
        public double point;
        public String staffTrainDate;
        public int staffId;
        public int shopId;
        public String saleTypeCode;
    }
}
