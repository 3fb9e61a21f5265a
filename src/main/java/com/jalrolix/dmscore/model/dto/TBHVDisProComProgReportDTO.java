package com.jalrolix.dmscore.model.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class TBHVDisProComProgReportDTO implements Serializable {
    public ArrayList<?> programList = new ArrayList<>();
    public ArrayList<?> levelList = new ArrayList<>();
    public ArrayList<TBHVDisProComProgReportItem> itemList = new ArrayList<>();
    public String sumResult;
    public String sumLevelResult;
    public String totalItem;
    public String reportInfo;
    public double percentProgress;
}
