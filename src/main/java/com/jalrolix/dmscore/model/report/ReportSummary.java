package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportSummary implements Serializable {
    public ArrayList<?> columns = new ArrayList<>();
    public ArrayList<?> items = new ArrayList<>();
    public String total;
}
