package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgramStaffData implements Serializable {
    public ArrayList<DisplayProgramInfo> programs = new ArrayList<>();
    public ArrayList<String> levels = new ArrayList<>();
    public ArrayList<StaffDto> staffs = new ArrayList<>();
    public StaffDto total;
    public double progress;
    public String shops;
    public String statuses;
    public String categories;
    public String products;
}
