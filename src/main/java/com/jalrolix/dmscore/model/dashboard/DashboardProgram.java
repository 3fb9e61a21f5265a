package com.jalrolix.dmscore.model.dashboard;

import java.io.Serializable;

public class DashboardProgram implements Serializable {
    public int attainedCount;
    public int notAttainedCount;
    public int notReceivedCount;

    public int getAttainedCount() {
        return attainedCount;
    }

    public int getNotAttainedCount() {
        return notAttainedCount;
    }

    public int getNotReceivedCount() {
        return notReceivedCount;
    }
}
