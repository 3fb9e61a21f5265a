package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import com.jalrolix.dmscore.model.ShopTable;

public class ShopReportData implements Serializable {
    public ArrayList<ShopTable> shops = new ArrayList<>();
}
