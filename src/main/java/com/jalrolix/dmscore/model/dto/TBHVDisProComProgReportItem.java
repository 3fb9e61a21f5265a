package com.jalrolix.dmscore.model.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class TBHVDisProComProgReportItem implements Serializable {
    public String groupCode;
    public String subGroupCode;
    public ArrayList<?> levelResults = new ArrayList<>();
    public String totalResult;
    public String shopCode;
}
