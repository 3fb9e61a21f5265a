package com.jalrolix.dmscore.model.view;

import java.io.Serializable;

public class StaffListData implements Serializable {
    public String shops;
    public String staffIds;
    public String staffs;
    public String items;
    public String currentDate;
    public String statusList;
    public String saleStatistics;
}
