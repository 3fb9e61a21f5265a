package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LostCustomer implements Serializable {
    public String cusCode;
    public String cusName;
    public String cusAddress;
    public String lastOrderDate;
    public String lastOrderCode;
}
