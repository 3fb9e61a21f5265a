package com.jalrolix.dmscore.training.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerVisitReport implements Serializable {
    public ArrayList<CustomerVisitReport.VisitItem> items = new ArrayList<>();
    public double totalTarget;
    public double totalDone;
    public double totalApproved;

    public static class VisitItem implements Serializable {
        public boolean visited;
        public String customerId;
        public String customerCode;
        public String customerName;
        public int lat;
        public int lng;
        public String distanceLimit;
        public boolean visitType;
    }

    public static class Item implements Serializable {
    }

    public static class CustomerItem implements Serializable {
    }
}
