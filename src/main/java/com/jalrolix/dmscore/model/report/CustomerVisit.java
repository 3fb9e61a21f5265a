/*
 * Holds a staff member's visit progress for one report row: the customer and staff identity,
 * check-in, start and end times, and plan, done and remaining figures. These figures cover the
 * middle, end and current checkpoints, the week and the month. Each checkpoint has a late flag
 * beside its figures; nothing here computes those flags, so whoever fills the row must set them.
 * Counts appear as doubles in some fields and as Strings in others.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class CustomerVisit implements Serializable {
    public int staffId;
    public String staffCode;
    public String staffName;
    public String startTime;
    public String endTime;
    public double middleTarget;
    public double totalCount;
    public double middleDone;
    public boolean middleLate;
    public double endTarget;
    public double endDone;
    public boolean endLate;
    public double doneCount;
    public boolean percentLate;
    public boolean highlighted;
    public String customerCode;
    public String customerName;
    public String customerAddress;
    public String middleTotal;
    public String middlePlanned;
    public String middleVisited;
    public String endTotal;
    public String endPlanned;
    public String endVisited;
    public String currentTotal;
    public String currentPlanned;
    public int currentVisited;
    public boolean currentLate;
    public int visitStatus;
    public String checkInTime;
    public String planTotal;
    public String doneTotal;
    public String remainTotal;
    public String weekPlan;
    public String weekDone;
    public String weekRemain;
    public String monthPlan;
    public String monthDone;
    public double monthRemain;
    public boolean isTotalLate;
    public boolean isWeekLate;
    public boolean isMonthLate;
}
