/*
 * Keeps the problem's type, content, note and status, the staff and customer it concerns with an
 * address, and its create, done, remind and update dates as text.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/**
 * A problem raised for a staff or customer and followed up until it is done.
 */
public class ProblemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long problemId;
    public String problemType;
    public String type;
    public String content;
    public String note;
    public int status;
    public String staffId;
    public String staffCode;
    public String staffName;
    public String customerCode;
    public String customerName;
    public String address;
    public String district;
    public String createDate;
    public String doneDate;
    public String remindDate;
    public String updateTime;
    /**
     * A plain int that defaults to 0; nothing here increments it.
     */
    public int updateCount;
}
