package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProblemItem implements Serializable {
    public ArrayList<ProblemAttachment> attachments = new ArrayList<>();
    public String histories;
    public String staffCode;
    public String staffName;
    public String customerName;
    public String createDate;
    public String remindDate;
    public String doneDate;
    public int status;
    public String type;
    public String content;
    public int followCount;
    public String problemId;
    public String staffId;
    public int state;
    public String customerId;
    public String productId;
    public String history;
    public String updateCount;
    public String doneBy;
    public int problemType;
}
