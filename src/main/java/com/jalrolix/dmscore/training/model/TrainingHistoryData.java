/*
 * Carries the training plans of a history screen, as lists and keyed by a date string, along with
 * paging counts. Its fields are public and are filled by callers; nothing here keeps the lists and
 * the map in step.
 */
package com.jalrolix.dmscore.training.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrainingHistoryData implements Serializable {
    public ArrayList<com.jalrolix.dmscore.training.entity.TrainingPlan> items = new ArrayList<>();
    public java.util.HashMap<String, com.jalrolix.dmscore.training.entity.TrainingPlan> planByDate = new java.util.HashMap<>();
    public ArrayList<com.jalrolix.dmscore.training.entity.TrainingPlan> trainingPlans = new ArrayList<>();
    public String planMap;
    /**
     * Paging counts, reachable both directly and through the accessors below.
     */
    public int totalRows;
    public int totalSize;

    public int getTotalRows() {
        return totalRows;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
