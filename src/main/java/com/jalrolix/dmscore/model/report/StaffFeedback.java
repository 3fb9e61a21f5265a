package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class StaffFeedback implements Serializable {
    public Integer staffId;
    public String staffName;
    public boolean selected;
    public String shopId;
    public String shopCode;
    public String shopName;
    public String staffCode;
    public int lineType;
    public String id;
    public String staffType;
}
