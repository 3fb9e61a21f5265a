/*
 * Pairs a cycle's info with lists of day statuses grouped under string keys. Each DayStatus holds
 * one staff training result: plan, trainee, trainer, shop, score and date.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerProperties implements Serializable {
    public CycleInfo cycleInfo;
    public java.util.HashMap<String, ArrayList<CustomerProperties.DayStatus>> dayStatuses;

    public static class DayStatus implements Serializable {
        public String name;
        public long trainPlanId;
        public int staffTrainId;
        public int staffId;
        public String saleTypeCode;
        public int shopId;
        public String staffName;
        public double staffTrainScore;
        public String staffTrainDate;
        public java.util.Date date;
        public String trainerName;
        public int trainingDetailId;
        public String shopCode;
        public String shopName;
        public String score;
    }
}
