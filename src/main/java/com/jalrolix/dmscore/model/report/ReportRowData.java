package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportRowData implements Serializable {
    public String code;
    public String supervisorName;
    public ArrayList<?> items = new ArrayList<>();
    public String total;
    public String title;
    public String programCode;
    public String ownerId;
    public String id;
    public String ownerCode;
    public ArrayList<?> levelResults = new ArrayList<>();
    public String result;
    public String name;
    public String ownerName;
    public String achieved;
}
