package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttendanceItem implements Serializable {
    public String staffCode;
    public String staffName;
    public String checkinTime;
    public int checkinDistance;
    public boolean visited;
    public String checkoutTime;
    public int checkoutDistance;
    public String staffId;
    public String time;
    public boolean outOfRange;
    public int distance;
    public String position;
    public String afterTime;
    public String afterPosition;
    public int afterDistance;
    public String attendanceTime;
    public boolean isValid;
    public String attendancePosition;
    public String lateAttendanceTime;
    public String latePosition;
    public int lateDistance;
    public String shopId;
    public String startTime;
    public boolean withinRange;
    public String startDistance;
    public String startLocation;
    public String endTime;
    public String endLocation;
    public int endDistance;
}
