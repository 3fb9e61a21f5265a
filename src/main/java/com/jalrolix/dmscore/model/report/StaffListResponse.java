package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StaffListResponse implements Serializable {
    public ArrayList<SpinnerItem> staffs = new ArrayList<>();
    public String statuses;
}
