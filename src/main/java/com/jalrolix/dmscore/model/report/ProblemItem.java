package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProblemItem implements Serializable {
    public ArrayList<ProblemAttachment> attachments = new ArrayList<>();
    public java.util.Vector<ProblemHistory> histories;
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
    public java.util.Vector history;
    public String updateCount;
    public String doneBy;
    public int problemType;
}
