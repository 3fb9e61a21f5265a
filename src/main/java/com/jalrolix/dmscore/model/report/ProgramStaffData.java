package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.ShopTable;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgramStaffData implements Serializable {
    public ArrayList<DisplayProgramInfo> programs = new ArrayList<>();
    public ArrayList<String> levels = new ArrayList<>();
    public ArrayList<StaffDto> staffs = new ArrayList<>();
    public StaffDto total;
    public double progress;
    public ArrayList<ShopTable> shops = new ArrayList<>();
    public ArrayList<String> statuses = new ArrayList<>();
    public ArrayList<String> categories = new ArrayList<>();
    public ArrayList<ProductItem> products = new ArrayList<>();
}
