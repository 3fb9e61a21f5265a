package com.jalrolix.dmscore.training.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.jalrolix.dmscore.model.TrainingPlan;

public class TrainingHistoryData implements Serializable {
    public ArrayList<TrainingPlan> items = new ArrayList<>();
    public ArrayList<TrainingPlan> planByDate = new ArrayList<>();
    public ArrayList<TrainingPlan> trainingPlans = new ArrayList<>();
    public String planMap;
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
