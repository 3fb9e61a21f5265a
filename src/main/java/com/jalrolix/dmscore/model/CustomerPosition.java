package com.jalrolix.dmscore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerPosition implements Serializable {
    public String logDate;
    public long customerId;
    public int staffId;
    public double latitude;
    public double longitude;
    public String logTime;
    public String staffCode;
}
