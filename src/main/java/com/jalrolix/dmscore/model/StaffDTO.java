package com.jalrolix.dmscore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StaffDTO implements Serializable {
    public String staffName;
    public String staffCode;
    public int staffId;
    public String staffPhone;
    public int shopId;
    public String name;
    public boolean code;
    public String role;
}
