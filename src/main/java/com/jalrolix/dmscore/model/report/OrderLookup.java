package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderLookup implements Serializable {
    public double score;
    public ArrayList<OrderLookup.SupervisionItem> items = new ArrayList<>();
    public double planAmount;
    public double amount;
    public String newCustomerCount;
    public String onTimeCount;
    public String notTimeCount;
    public String point;
    public String rowMapper;

    public String getRowMapper() {
        return rowMapper;
    }

    public static class SupervisionItem implements Serializable {
        public String customerId;
        public String customerCode;
        public String customerName;
        public String stt;
        public String code;
        public String name;
        public String address;
        public double planAmount;
        public double amount;
        public String newCustomerCount;
        public String onTimeCount;
        public String notTimeCount;
        public String point;
    }
}
