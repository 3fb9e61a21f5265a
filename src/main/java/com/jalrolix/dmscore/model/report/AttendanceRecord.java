package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttendanceRecord implements Serializable {
    public ArrayList<AccumulationItem> items = new ArrayList<>();
    public ArrayList<?> customers = new ArrayList<>();
    public int total;
}
