package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerAccount implements Serializable {
    public String orderCount;
    public String skuCount;
    public double salesInMonth;
    public double salesMonthOne;
    public double salesMonthTwo;
    public String monthOne;
    public String monthTwo;
    public String monthThree;
    public String salesMonthThree;
    public double quantityMonthOne;
    public double quantityMonthTwo;
    public double quantityInMonth;
    public String quantityMonthThree;
    public ArrayList<?> lastOrders = new ArrayList<>();
    public String currentMonth;
    public com.jalrolix.dmscore.model.Customer customer;
    public String category;
    public ArrayList<?> programs = new ArrayList<>();

    public com.jalrolix.dmscore.model.Customer getCustomer() {
        return customer;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<?> getPrograms() {
        return programs;
    }
}
