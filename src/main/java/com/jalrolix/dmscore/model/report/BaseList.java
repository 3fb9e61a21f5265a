package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseList implements Serializable {
    public ArrayList<KpiReportBase> items = new ArrayList<>();
}
