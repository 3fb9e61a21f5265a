package com.jalrolix.dmscore.model.view;

import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.report.CustomerListData2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The filter lists of a supervisor's report screen (shops, staff, cycles) with the programmes of
 * the chosen shop and the date of the request.
 */
public class StaffListData extends CustomerListData2 implements Serializable {
    public String currentDate;
    public ArrayList<DisplayProgram> statusList = new ArrayList<>();
    public ArrayList<DisplayProgram> saleStatistics = new ArrayList<>();
}
